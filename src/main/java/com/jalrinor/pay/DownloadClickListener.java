/*
 * Starts the update download when the user accepts the update dialog. It first builds a fresh
 * horizontal progress dialog on the activity, because ApkDownloadThread and the progress runnables
 * update activity.progressDialog. It then passes downloadApk the package URL built from
 * AppInfo.apkName.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.DialogInterface;

final class DownloadClickListener implements DialogInterface.OnClickListener {

    final FlashActivity activity;

    DownloadClickListener(FlashActivity flashActivity) {
        this.activity = flashActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.setTitle("正在下载");
        activity.progressDialog.setMessage("请稍候...");
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        activity.downloadApk((new StringBuilder("http://www.updates.example/download/")).append(AppInfo.apkName).toString());
    }
}
