package com.jalrinor.pay;

final class CancelDownloadRunnable implements Runnable {

    final FlashActivity activity;

    CancelDownloadRunnable(FlashActivity flashActivity) {
        this.activity = flashActivity;
    }

    public final void run() {
        activity.progressDialog.cancel();
        activity.installApk();
    }
}
