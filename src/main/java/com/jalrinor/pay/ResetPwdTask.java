/*
 * Sends a password reset request off the main thread behind a progress dialog. On a success RspCod
 * it stores the returned cust_id in PosConfig, shows a toast and finishes the ResetPwdActivity. A
 * failing code shows RspMsg and keeps the screen open, and a null or empty result shows the
 * network error string.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class ResetPwdTask extends AsyncTask
{
    final ResetPwdActivity activity;
    ProgressDialog progressDialog;
    Map result;

    public ResetPwdTask(ResetPwdActivity resetpwdactivity, Context context)
    {
        progressDialog = null;
        activity = resetpwdactivity;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("\u6b63\u5728\u91cd\u7f6e\u5bc6\u7801\uff0c\u8bf7\u7a0d\u5019...");
    }

    protected final Object doInBackground(Object... aobj)
    {
        // Only the element is cast here, so this works whether execute received an Object array or
        // a Map array. The other tasks cast the whole array to Map[].
        result = PosConfig.getInstance().getServiceApi().resetPassword((Map)aobj[0]);
        return null;
    }

    protected final void onPostExecute(Object obj)
    {
        progressDialog.dismiss();
        if(result == null || result.isEmpty() || result.size() == 0)
        {
            Toast.makeText(activity, R.string.newwork_wrong, 0).show();
        } else
        {
            PosConfig.getInstance();
            if(PosConfig.isSuccess((String)result.get("RspCod")))
            {
                // The returned cust_id replaces the stored customer id, and a missing key stores
                // null.
                PosConfig.getInstance().custId = (String)result.get("cust_id");
                Toast.makeText(activity, "\u5bc6\u7801\u91cd\u7f6e\u6210\u529f", 0).show();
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
