package com.jalrinor.pay;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {

    final FlashActivity activity;

    ProgressHandler(FlashActivity flashActivity) {
        this.activity = flashActivity;
    }

    public final void handleMessage(Message message) {
        int updateIndex = message.what;
        this.activity.uiHandler.post(new ProgressRunnable(this, updateIndex));
    }
}
