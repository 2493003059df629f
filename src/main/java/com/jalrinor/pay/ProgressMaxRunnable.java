package com.jalrinor.pay;

final class ProgressMaxRunnable implements Runnable {

    final ApkDownloadThread thread;
    private final int max;

    ProgressMaxRunnable(ApkDownloadThread apkDownloadThread, int i) {
        this.thread = apkDownloadThread;
        this.max = i;
    }

    public final void run() {
        this.thread.activity.progressDialog.setMax(this.max);
    }
}
