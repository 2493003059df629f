/*
 * Turns each message from ApkDownloadThread into a progress update. message.what carries the
 * downloaded byte count, which is posted to the UI handler as a ProgressRunnable.
 */
package com.jalrinor.pay;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {

    final FlashActivity activity;

    ProgressHandler(FlashActivity flashActivity) {
        this.activity = flashActivity;
    }

    public final void handleMessage(Message message) {
        this.activity.uiHandler.post(new ProgressRunnable(this, message.what));
    }
}
