/*
 * Applies a downloaded byte count to the activity's progress dialog on the UI thread, and skips
 * the update while no dialog exists.
 */
package com.jalrinor.pay;

final class ProgressRunnable implements Runnable {

    final ProgressHandler handler;
    private final int progress;

    ProgressRunnable(ProgressHandler progressHandler, int progress) {
        this.handler = progressHandler;
        this.progress = progress;
    }

    public final void run() {
        if (this.handler.activity.progressDialog != null) {
            this.handler.activity.progressDialog.setProgress(this.progress);
        }
    }
}
