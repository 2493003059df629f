/*
 * Queries merchant information off the main thread behind a progress dialog. A success RspCod
 * stores cert_status in PosConfig.custStatus and hands the whole response map to the
 * ViewInfoActivity's fillInfo. A failure shows RspMsg, and a null or empty result shows the
 * network error string.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class ViewInfoTask extends AsyncTask
{
    final ViewInfoActivity activity;
    ProgressDialog progressDialog;
    Map result;

    public ViewInfoTask(ViewInfoActivity viewinfoactivity, Context context)
    {
        progressDialog = null;
        activity = viewinfoactivity;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u5546\u6237\u4fe1\u606f\uff0c\u8bf7\u7a0d\u7b49...");
    }

    protected final Object doInBackground(Object... aobj)
    {
        result = PosConfig.getInstance().getServiceApi().queryMerchantInfo(((Map[])aobj)[0]);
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
                // Integer.valueOf throws NumberFormatException on a missing or non-numeric
                // cert_status, and then fillInfo is not reached; a value of "2" stores 2.
                PosConfig.getInstance().custStatus = Integer.valueOf((String)result.get("cert_status"));
                activity.fillInfo(result);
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
