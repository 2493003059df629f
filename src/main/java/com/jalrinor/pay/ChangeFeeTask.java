/*
 * Sends a fee-type change request off the UI thread and applies the reply. onPreExecute shows a
 * progress dialog, doInBackground stores the service reply in result, and onPostExecute dismisses
 * the dialog. It then toasts a network error for a null or empty reply; on success it copies the
 * new default fee type, its label and the can-set flag into the shared PosConfig and closes the
 * activity; otherwise it toasts the server's RspMsg.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class ChangeFeeTask extends AsyncTask<Map<String, String>, Integer, Object>
{
  Map<String, String> result;
  final ChangeDFeeActivity activity;
  ProgressDialog progressDialog = null;

  public ChangeFeeTask(ChangeDFeeActivity activity, Context context)
  {
    this.activity = activity;

    // Built in the constructor so onPreExecute can show it on the UI thread before the request
    // starts.
    this.progressDialog = new ProgressDialog(context);
    this.progressDialog.setMessage(context.getString(R.string.change_dfee));
  }

  protected final Object doInBackground(Map<String, String>[] params)
  {
    // Only the first map is sent; the reply goes into a field because onPostExecute reads it
    // rather than the returned value.
    this.result = PosConfig.getInstance().getServiceApi().changeFeeType(params[0]);
    return null;
  }

  protected final void onPostExecute(Object unused)
  {
    this.progressDialog.dismiss();
    if ((this.result == null) || (this.result.isEmpty()) || (this.result.size() == 0)) {
      Toast.makeText(this.activity, R.string.newwork_wrong, 0).show();
      return;
    }
    PosConfig.getInstance();
    if (PosConfig.isSuccess(this.result.get("RspCod"))) {
      // Numeric fields are parsed only when present, so a missing key keeps the old PosConfig
      // value, while the label is overwritten even when absent.
      if (this.result.get("def_fee_type_tft") != null) {
        PosConfig.getInstance().defaultFeeType = Integer.valueOf(this.result.get("def_fee_type_tft")).intValue();
      }
      PosConfig.getInstance().feeTypeText = this.result.get("def_fee_type_tft_str");
      if (this.result.get("can_set_fee") != null) {
        PosConfig.getInstance().canSetFee = Integer.valueOf(this.result.get("can_set_fee")).intValue();
      }
      Toast.makeText(this.activity, R.string.success_modifypwd, 0).show();
      this.activity.finish();
      return;
    }
    Toast.makeText(this.activity, this.result.get("RspMsg"), 0).show();
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
    this.progressDialog.show();
  }
}
