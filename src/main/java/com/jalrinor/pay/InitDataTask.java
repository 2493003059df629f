/*
 * Runs PosConfig.syncKeys off the UI thread behind a progress dialog, then routes startup by the
 * returned status. A status of -1 or -2 shows a toast and shuts the process down with finish,
 * onTerminate and System.exit. Any other value opens LoginActivity and finishes the splash
 * activity. StartupHandler is what starts this task.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

final class InitDataTask extends AsyncTask {

    ProgressDialog progressDialog;
    final FlashActivity activity;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible on the UI thread.
     */
    int status;

    public InitDataTask(FlashActivity flashActivity, Context context) {
        this.activity = flashActivity;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中,请稍后...");
    }

    protected final Object doInBackground(Object... objects) {
        status = PosConfig.getInstance().syncKeys();
        return null;
    }

    protected final void onPostExecute(Object obj) {
        progressDialog.dismiss();
        if (status == -1) {
            Toast.makeText(activity, "获取初始数据失败，将退出程序", Toast.LENGTH_SHORT).show();
            activity.finish();
            MyApplication.getInstance().onTerminate();
            System.exit(0);
        } else if (status == -2) {
            Toast.makeText(activity, "请退出程序设置wifi或cmnet网络", Toast.LENGTH_SHORT).show();
            activity.finish();
            MyApplication.getInstance().onTerminate();
            System.exit(0);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }
}
