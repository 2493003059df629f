/*
 * Uploads a receipt for a SignNameActivity off the main thread while a progress dialog is shown.
 * When the upload finishes it dismisses the dialog and re-enables the upload button. After a
 * success RspCod it closes the activity; otherwise it shows RspMsg or the network error string.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class SignUploadTask extends AsyncTask
{
    final SignNameActivity activity;
    ProgressDialog progressDialog;
    Map result;

    public SignUploadTask(SignNameActivity signnameactivity, Context context)
    {
        progressDialog = null;
        activity = signnameactivity;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.str_uploading));
    }

    protected final Object doInBackground(Object... aobj)
    {
        // The arguments must be a Map array at runtime, or the cast throws ClassCastException.
        result = PosConfig.getInstance().getServiceApi().uploadReceipt(((Map[])aobj)[0]);
        return null;
    }

    protected final void onPostExecute(Object obj)
    {
        progressDialog.dismiss();
        // The upload button, disabled by the click, takes clicks again.
        activity.uploadButton.setEnabled(true);
        // On a null or empty result only a toast is shown, and the activity stays open with its
        // button enabled again.
        if(result == null || result.isEmpty() || result.size() == 0)
        {
            Toast.makeText(activity, R.string.newwork_wrong, 0).show();
        } else
        {
            PosConfig.getInstance();
            if(PosConfig.isSuccess((String)result.get("RspCod")))
            {
                Toast.makeText(activity, "\u4ea4\u6613\u5c0f\u7968\u4e0a\u4f20\u6210\u529f", 0).show();
                activity.finish();
            } else
            {
                Toast.makeText(activity, (CharSequence)result.get("RspMsg"), 0).show();
            }
        }
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
        progressDialog.show();
    }
}
