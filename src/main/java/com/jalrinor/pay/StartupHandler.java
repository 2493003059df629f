/*
 * Starts InitDataTask whenever any message arrives, ignoring its contents. FlashCheckRunnable
 * sends one when no update is offered, and the activity doubles as the task's context.
 */
package com.jalrinor.pay;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

final class StartupHandler extends Handler {

    final FlashActivity activity;

    StartupHandler(FlashActivity flashActivity) {
        this.activity = flashActivity;
    }

    public final void handleMessage(Message message) {
        new InitDataTask(this.activity, this.activity).execute(new Map[0]);
    }
}
