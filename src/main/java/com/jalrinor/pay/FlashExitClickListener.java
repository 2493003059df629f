/*
 * Exit button for the splash activity: it finishes the activity, calls the application's
 * onTerminate and then ends the process with System.exit(0).
 */
package com.jalrinor.pay;

import android.content.DialogInterface;

final class FlashExitClickListener implements DialogInterface.OnClickListener {

    final FlashActivity activity;

    FlashExitClickListener(FlashActivity flashActivity) {
        this.activity = flashActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
        MyApplication.getInstance().onTerminate();
        System.exit(0);
    }
}
