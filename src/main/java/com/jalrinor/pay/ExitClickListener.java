/*
 * Closes the app from a dialog button: it finishes the activity, calls the application's
 * onTerminate, then ends the process with System.exit(0).
 */
package com.jalrinor.pay;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

    final FlashActivity activity;

    ExitClickListener(FlashActivity flashActivity) {
        this.activity = flashActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
        MyApplication.getInstance().onTerminate();
        System.exit(0);
    }
}
