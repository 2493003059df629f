package com.jalrinor.pay;

final class ProgressRunnable implements Runnable {

    final ProgressHandler handler;
    private final int progress;

    ProgressRunnable(ProgressHandler progressHandler, int i) {
        this.handler = progressHandler;
        this.progress = i;
    }

    public final void run() {
        if (this.handler.activity.progressDialog != null) {
            this.handler.activity.progressDialog.setProgress(this.progress);
        }
    }
}
