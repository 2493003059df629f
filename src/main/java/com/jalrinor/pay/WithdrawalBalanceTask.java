/*
 * Fetches the account balances with queryDetail in the background and, back on the main thread,
 * stores the fee types and the two amounts in CashWithdrawalActivity and picks which balance lines
 * and withdrawal buttons to show. The progress dialog made in the constructor is shown in
 * onPreExecute and dismissed first in onPostExecute, so it closes on every outcome.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class WithdrawalBalanceTask extends AsyncTask
{
    Map result;
    final CashWithdrawalActivity activity;
    ProgressDialog progressDialog;
    
    public WithdrawalBalanceTask(final CashWithdrawalActivity activity, final Context context) {
        super();
        this.activity = activity;
        this.progressDialog = null;
        (this.progressDialog = new ProgressDialog(context)).setMessage(context.getString(R.string.loading_check));
    }
    
    @Override
    protected final Object doInBackground(final Object... array) {
        // The cast needs execute to be passed a Map array, as in execute(new Map[] {map}); a
        // single Map argument would arrive in an Object array and fail here.
        this.result = PosConfig.getInstance().getServiceApi().queryDetail(((Map[])array)[0]);
        return null;
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        this.progressDialog.dismiss();
        if (this.result == null || this.result.isEmpty() || this.result.size() == 0) {
            Toast.makeText(this.activity, R.string.newwork_wrong, 0).show();
            return;
        }
        PosConfig.getInstance();
        // A failure code shows the server's RspMsg and leaves the activity's amounts unchanged.
        if (!PosConfig.isSuccess((String)this.result.get("RspCod"))) {
            Toast.makeText(this.activity, (CharSequence)this.result.get("RspMsg"), 0).show();
            return;
        }
        this.activity.feeTypeT1 = (String)this.result.get("fee_type_t1");
        this.activity.feeTypeT0 = (String)this.result.get("fee_type_t0");
        this.activity.amountT1 = (String)this.result.get("recv_amt_t1_tft");
        this.activity.amountT0 = (String)this.result.get("recv_amt_t0_tft");
        PosConfig.getInstance();
        // The amount fields keep the ¥-prefixed form, which the labels below then wrap in text
        // ending in 元.
        this.activity.amountT1 = "¥" + PosConfig.formatAmount(this.activity.amountT1);
        PosConfig.getInstance();
        this.activity.amountT0 = "¥" + PosConfig.formatAmount(this.activity.amountT0);
        // Three layouts: when the fee is settable, both balances and both buttons show (0 is
        // VISIBLE); otherwise a T+0 fee type shows only the T+0 line and button, and anything else
        // only T+1, each relabelled as the single account (8 is GONE).
        if (PosConfig.getInstance().isFeeSettable()) {
            this.activity.t1Button.setVisibility(0);
            this.activity.t0Button.setVisibility(0);
            this.activity.balanceT1Text.setText("结算T+1帐户金额:" + this.activity.amountT1 + "元");
            this.activity.balanceT0Text.setText("结算T+0帐户金额:" + this.activity.amountT0 + "元");
            return;
        }
        if (PosConfig.getInstance().isT0FeeType()) {
            this.activity.balanceT1Text.setVisibility(8);
            this.activity.balanceT0Text.setText("帐户金额:" + this.activity.amountT0 + "元");
            this.activity.t0Button.setText("帐户资金提取结算");
            this.activity.t0Button.setVisibility(0);
            return;
        }
        this.activity.balanceT0Text.setVisibility(8);
        this.activity.balanceT1Text.setText("帐户金额:" + this.activity.amountT1 + "元");
        this.activity.t1Button.setText("帐户资金提取结算");
        this.activity.t1Button.setVisibility(0);
    }
    
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.show();
    }
}
