/*
 * When run, closes the FlashActivity progress dialog first, then starts installApk.
 */
package com.jalrinor.pay;

final class InstallApkRunnable implements Runnable {

    final FlashActivity activity;

    InstallApkRunnable(FlashActivity flashActivity) {
        this.activity = flashActivity;
    }

    public final void run() {
        activity.progressDialog.cancel();
        activity.installApk();
    }
}
