/*
 * Decides at startup whether to offer an update. When fetchVersionInfo succeeds and reports a
 * version code newer than the installed one, the update dialog is shown. Otherwise, including when
 * the fetch fails, StartupHandler is told to continue.
 */
package com.jalrinor.pay;

final class FlashCheckRunnable implements Runnable {

    final FlashActivity activity;

    FlashCheckRunnable(FlashActivity flashActivity) {
        this.activity = flashActivity;
    }

    public final void run() {
        boolean fetchResult = activity.fetchVersionInfo();
        if (fetchResult) {
            int versionCode = AppInfo.getVersionCode(activity);
            if (activity.newVersionCode > versionCode) {
                FlashActivity.showUpdateDialog(activity);
            } else {
                activity.startupHandler.sendEmptyMessage(0);
            }
        } else {
            activity.startupHandler.sendEmptyMessage(0);
        }
    }
}
