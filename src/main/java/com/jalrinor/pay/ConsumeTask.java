/*
 * Runs one network step of the payment flow, chosen by the activity's commitState: 0 requests an
 * SMS code, 1 submits the payment, 2 queries the order. The constructor sets blockBack and
 * onPostExecute clears it, so back presses stay blocked while a request is in flight. On a
 * successful submit the task sets commitState to 2 and schedules a delayed handler message, which
 * starts a new ConsumeTask to query the order. Outcomes reach the user through the activity's tip,
 * verify dialog or receipt.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Map;

final class ConsumeTask extends AsyncTask<Map<String, String>, Integer, Object>
{
  Map<String, String> result;
  final ConsumeActivity activity;
  ProgressDialog progressDialog = null;

  public ConsumeTask(ConsumeActivity activity)
  {
    this.activity = activity;
    activity.blockBack = true;
  }

  protected final Object doInBackground(Map<String, String>[] params)
  {
    // Any other state leaves result null, which onPostExecute reports as a network error.
    if (this.activity.commitState == 0) {
      this.result = PosConfig.getInstance().getServiceApi().requestSmsCode(params[0]);
    } else if (this.activity.commitState == 1) {
      this.result = PosConfig.getInstance().getServiceApi().consume(params[0]);
    } else if (this.activity.commitState == 2) {
      this.result = PosConfig.getInstance().getServiceApi().queryOrder(params[0]);
    }
    return null;
  }

  protected final void onPostExecute(Object unused)
  {
    this.activity.blockBack = false;

    if ((this.result == null) || (this.result.isEmpty()) || (this.result.size() == 0)) {
      this.activity.showTip(this.activity, R.string.newwork_wrong, null, true);
      return;
    }

    if (this.activity.commitState == 0) {
      PosConfig.getInstance();
      if (PosConfig.isSuccess(this.result.get("RspCod"))) {
        // A fresh code resets the retry counter that the submit branch below checks.
        this.activity.retryCount = 0;
        this.activity.useSmsCode = true;
        ConsumeActivity.showVerifyDialog(this.activity);
        return;
      }

      String rspCode = this.result.get("RspCod");
      // Code 00002 still opens the verify dialog but without an SMS code, so the confirm handler
      // sends "nocode".
      if (rspCode.equalsIgnoreCase("00002")) {
        this.activity.useSmsCode = false;
        ConsumeActivity.showVerifyDialog(this.activity);
        return;
      }
      // Code 00001 closes the screen with result -1 (RESULT_OK) and a pwderr_result of 1 for the
      // caller to read.
      if (rspCode.equalsIgnoreCase("00001")) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();

        bundle.putInt("pwderr_result", 1);
        intent.putExtras(bundle);
        this.activity.setResult(-1, intent);
        this.activity.finish();
        return;
      }

      this.activity.showTip(this.activity, -1, this.result.get("RspMsg"), true);
      return;
    }

    if (this.activity.commitState == 1) {
      PosConfig.getInstance();
      if (PosConfig.isSuccess(this.result.get("RspCod"))) {
        Toast.makeText(this.activity, R.string.success_cos, 0).show();

        this.activity.loadingView.setText("订单提交成功，10秒后将自动获取订单支付信息，请稍候...");
        // The order id is kept for the handler, which sends it as ord_id in the state-2 query.
        this.activity.pendingOrderId = this.result.get("ord_id");
        this.activity.commitState = 2;
        // query the order status after 10 seconds
        this.activity.handler.sendEmptyMessageDelayed(0, 10000L);
        return;
      }

      String rspCode = this.result.get("RspCod");

      // Counted on every failed submit; with a limit of 3, codes 02006 or 99992 reopen the verify
      // dialog after the first and second failures, and the third shows a final tip.
      this.activity.retryCount++;
      if (((rspCode.equalsIgnoreCase("02006")) || (rspCode.equalsIgnoreCase("99992"))) && (this.activity.retryCount < this.activity.codeRequestLimit)) {
        ConsumeActivity.showVerifyDialog(this.activity);
        Toast.makeText(this.activity, this.result.get("RspMsg"), 0).show();
        return;
      }

      this.activity.showTip(this.activity, -1, this.result.get("RspMsg"), true);
      return;
    }

    if (this.activity.commitState == 2) {
      PosConfig.getInstance();
      if (PosConfig.isSuccess(this.result.get("RspCod"))) {
        String orderStatus = this.result.get("ord_status");
        // Status 1 hides the loading view (8 is GONE), shows the result view (0 is VISIBLE) and
        // fills the receipt; 00 shows an in-progress tip; anything else shows a failure tip.
        if (orderStatus.equalsIgnoreCase("1")) {
          this.activity.findViewById(R.id.recharge_loading).setVisibility(8);
          this.activity.findViewById(R.id.recharge_result).setVisibility(0);

          this.activity.setSignedVisible(8);
          this.activity.showReceipt(this.result);
        } else if (orderStatus.equalsIgnoreCase("00")) {
          this.activity.showTip(this.activity, -1, "订单在处理中,请稍候查询交易记录和商户余额,如有问题联系客服!", true);
        } else {
          this.activity.showTip(this.activity, -1, "订单交易失败,如有问题联系客服!", true);
        }
      } else {
        this.activity.showTip(this.activity, -1, this.result.get("RspMsg"), true);
      }
    }
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
  }
}
