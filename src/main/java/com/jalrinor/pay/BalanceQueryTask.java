/*
 * Queries account balances off the UI thread and shows them in BalanceCheckActivity. The
 * constructor prepares a progress dialog that onPreExecute shows. doInBackground stores the
 * service's reply map in result, and onPostExecute dismisses the dialog and reads that field on
 * the UI thread. Only the first execute argument is used, and it must be the request map.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class BalanceQueryTask extends AsyncTask {

    ProgressDialog progressDialog;
    Map result;
    final BalanceCheckActivity activity;

    public BalanceQueryTask(BalanceCheckActivity balanceCheckActivity, Context context) {
        progressDialog = null;
        activity = balanceCheckActivity;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading_check));
    }

    protected final Object doInBackground(Object... objects) {
        result = PosConfig.getInstance().getServiceApi().queryBalance((Map) objects[0]);
        return null;
    }

    protected final void onPostExecute(Object obj) {
        progressDialog.dismiss();
        // A null or empty reply is treated as a network failure and only a toast is shown.
        if (result == null || result.isEmpty() || result.size() == 0) {
            Toast.makeText(activity, R.string.newwork_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // On success, when fees are settable both T+1 and T+0 amounts are shown with labels.
        // Otherwise only one view is filled: T+0 when the fee type is T+0, and T+1 in every other
        // case.
        if (PosConfig.getInstance().isSuccess((String) result.get("RspCod"))) {
            String t1Amt = (String) result.get("recv_amt_t1_tft");
            String t0Amt = (String) result.get("recv_amt_t0_tft");
            if (PosConfig.getInstance().isFeeSettable()) {
                activity.balanceT1View.setText((new StringBuilder("结算T+1帐户金额:  ¥"))
                        .append(PosConfig.getInstance().formatAmount(t1Amt)).append("元").toString());
                activity.balanceT0View.setText((new StringBuilder("结算T+0帐户金额:  ¥"))
                        .append(PosConfig.getInstance().formatAmount(t0Amt)).append("元").toString());
            } else if (PosConfig.getInstance().isT0FeeType()) {
                activity.balanceT0View.setText((new StringBuilder("¥")).append(PosConfig.getInstance().formatAmount(t0Amt))
                        .append("元").toString());
            } else {
                activity.balanceT1View.setText((new StringBuilder("¥")).append(PosConfig.getInstance().formatAmount(t1Amt))
                        .append("元").toString());

            }

        } else {
            // On a failure code the server's own RspMsg text is shown.
            Toast.makeText(activity, (CharSequence) result.get("RspMsg"), Toast.LENGTH_SHORT).show();
        }
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }
}
