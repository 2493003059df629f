/*
 * Sets the download dialog's maximum to the content length read by ApkDownloadThread; it is posted
 * to the UI handler so the dialog changes on the UI thread.
 */
package com.jalrinor.pay;

final class ProgressMaxRunnable implements Runnable {

    final ApkDownloadThread thread;
    private final int max;

    ProgressMaxRunnable(ApkDownloadThread apkDownloadThread, int max) {
        this.thread = apkDownloadThread;
        this.max = max;
    }

    public final void run() {
        this.thread.activity.progressDialog.setMax(this.max);
    }
}
