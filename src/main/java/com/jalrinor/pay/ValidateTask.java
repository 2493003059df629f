/*
 * Validates card data through the service off the main thread and routes the result by the
 * ValidateActivity's resetMode. In reset mode a success shows a toast, sets RESULT_OK and
 * finishes. Otherwise a success starts ConsumeActivity with the card type, pay amount, formatted
 * pay password and card data standard, then finishes with RESULT_OK. A failure shows RspMsg, and a
 * null or empty result shows the network error string.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class ValidateTask extends AsyncTask
{
    final ValidateActivity activity;
    ProgressDialog progressDialog;
    Map result;

    public ValidateTask(ValidateActivity validateactivity, Context context)
    {
        progressDialog = null;
        activity = validateactivity;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.validate_wait));
    }

    protected final Object doInBackground(Object... aobj)
    {
        // resetMode is read here on the background thread and again in onPostExecute, so the
        // request and the branch taken rely on it not changing while the task runs.
        result = PosConfig.getInstance().getServiceApi().validateCard(((Map[])aobj)[0], activity.resetMode);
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
                if(activity.resetMode)
                {
                    Toast.makeText(activity, "\u652f\u4ed8\u5bc6\u7801\u91cd\u7f6e\u6210\u529f", 0).show();
                    // -1 is Activity.RESULT_OK.
                    activity.setResult(-1);
                    activity.finish();
                } else
                {
                    Toast.makeText(activity, "\u767b\u8bb0\u6210\u529f", 0).show();
                    Intent intent = new Intent(activity, ConsumeActivity.class);
                    String payAmount = activity.getIntent().getStringExtra("payamt");
                    String cardType;
                    // The card type is "0" unless cardXRadio is checked, which makes it "1"; with
                    // neither checked it is still "0".
                    if(activity.cardCRadio.isChecked())
                        cardType = "0";
                    else
                        cardType = "0";
                    if(activity.cardXRadio.isChecked())
                        cardType = "1";
                    intent.putExtra("card_type", cardType);
                    intent.putExtra("payamt", payAmount);
                    // The pwd extra carries PosConfig's formatUserPayPwd output.
                    intent.putExtra("pwd", PosConfig.getInstance().formatUserPayPwd());
                    intent.putExtra("card_data_standard", activity.cardDataStandard);
                    // ConsumeActivity is started before this activity finishes with RESULT_OK, so
                    // the caller of ValidateActivity sees success as soon as validation passes.
                    activity.startActivityForResult(intent, 2);
                    activity.setResult(-1);
                    activity.finish();
                }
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
