/*
 * Uploads ID photo data off the UI thread and reports the outcome on IDPhotoActivity.
 * doInBackground stores the service reply in result, and onPostExecute reads it after dismissing
 * the progress dialog. The first execute argument must be the request map. A null or empty reply
 * gives a network-error toast, and a failure code shows the server's RspMsg.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class IdPhotoUploadTask extends AsyncTask {

    ProgressDialog progressDialog;
    Map result;
    final IDPhotoActivity activity;

    public IdPhotoUploadTask(IDPhotoActivity idPhotoActivity, Context context) {
        progressDialog = null;
        activity = idPhotoActivity;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.str_uploading));
    }

    protected final Object doInBackground(Object... objects) {
        Map[] maps = (Map[]) objects;
        result = PosConfig.getInstance().getServiceApi().uploadIdPhoto(maps[0]);
        return null;
    }

    protected final void onPostExecute(Object obj) {
        progressDialog.dismiss();
        if (result == null || result.isEmpty() || result.size() == 0) {
            Toast.makeText(activity, R.string.newwork_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        if (PosConfig.getInstance().isSuccess((String) result.get("RspCod"))) {
            // On success the shared PosConfig customer status is set to 5 before the toast is
            // shown and the activity is closed.
            PosConfig.getInstance().custStatus = 5;
            Toast.makeText(activity, R.string.validate_success, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            Toast.makeText(activity, (CharSequence) result.get("RspMsg"), Toast.LENGTH_SHORT).show();
        }
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }
}
