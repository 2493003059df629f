/*
 * Runs a card-status query off the main thread and decides the next step of the credit recharge
 * screen from the reply. onPreExecute shows a progress dialog. doInBackground sends the first map
 * it is given to the service API and keeps the reply in resultMap. onPostExecute runs back on the
 * UI thread, dismisses the dialog and reads resultMap. Depending on card_status, a successful
 * reply opens ValidateActivity, starts the consume step on the activity, or offers a validation
 * dialog.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class CardQueryTask extends AsyncTask {
	
	final CreditRechargerActivity activity;
	ProgressDialog progressDialog = null;
	Map resultMap;

	public CardQueryTask(CreditRechargerActivity activity, Context context) {
		this.activity = activity;
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setMessage("正在处理中,请稍候...");
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Only params[0] is used, so callers pass one map. The return value is ignored because the
		// reply travels through the resultMap field.
		this.resultMap = PosConfig.getInstance().getServiceApi().queryCardStatus(((Map[]) params)[0]);
		return null;
	}

	@Override
	protected final void onPostExecute(Object unused) {
		progressDialog.dismiss();
		// A null or empty reply is treated as a network failure, and only a toast is shown.
		if ((this.resultMap == null) || (this.resultMap.isEmpty())
				|| (this.resultMap.size() == 0)) {
			Toast.makeText(this.activity, R.string.newwork_wrong, Toast.LENGTH_SHORT).show();
		} else {
			if (PosConfig.getInstance().isSuccess((String) this.resultMap.get("RspCod"))) {
				// card_status must be a numeric string, since Integer.valueOf throws on null or
				// non-digits. Statuses 0 and 2 share one path, 1 starts consumption, 3 offers
				// validation, and any other value does nothing.
				int cardStatus = Integer.valueOf((String) this.resultMap.get("card_status")).intValue();
				this.activity.cardDataStandard = ((String) this.resultMap.get("card_data_standard"));
				Intent intent = null;
				String starCardId = null;
				switch (cardStatus) {
				case 0:
				case 2:
					starCardId = (String) this.resultMap.get("star_card_id");
					// ValidateActivity opens only when the server's card id equals the masked PAN
					// held in PosConfig. The PAN is then cleared, the reply fields and the typed
					// amount go along as extras (result 2 makes ValidateActivity prefill them),
					// and the recharge screen finishes.
					if ((starCardId != null) && (starCardId.equals(PosConfig.getInstance().maskedPan))) {
						PosConfig.getInstance().resetMaskedPan();
						intent = new Intent(this.activity, ValidateActivity.class);
						intent.putExtra("result", 2);
						intent.putExtra("cust_name", (String) this.resultMap.get("cust_name"));
						intent.putExtra("cert_no", (String) this.resultMap.get("cert_no"));
						intent.putExtra("mobile", (String) this.resultMap.get("mobile"));
						intent.putExtra("card_type", (String) this.resultMap.get("card_type"));
						intent.putExtra("star_card_id", (String) this.resultMap.get("star_card_id"));
						intent.putExtra("bank_code", (String) this.resultMap.get("bank_code"));
						intent.putExtra("validate_date", (String) this.resultMap.get("validate_date"));
						intent.putExtra("cvn2", (String) this.resultMap.get("cvn2"));
						intent.putExtra("payamt", this.activity.cashInput.getText().toString());
						intent.putExtra("card_data_standard", (String) this.resultMap.get("card_data_standard"));
						this.activity.startActivityForResult(intent, 1);
						this.activity.finish();
					}else{
						this.activity.showTip(this.activity,-1,"卡不存在0123",false);
					}
				
				break;
			case 1:
				this.activity.cardText.setFocusable(false);
				this.activity.startConsume();
				break;
			case 3:
				PosConfig.getInstance().resetMaskedPan();
				new AlertDialog.Builder(this.activity)
						.setTitle(R.string.title_tip)
						.setMessage(R.string.title_msg)
						.setPositiveButton(R.string.set, new ValidateDialogListener(this.activity))
						.setNegativeButton(R.string.cancel_wdr, null).create().show();
			}
			} else {
				// On a failure reply, code 0001 gets a fixed card-not-found tip and any other code
				// shows the server's RspMsg.
				if (((String) this.resultMap.get("RspCod")).equalsIgnoreCase("0001")) {
					this.activity.showTip(this.activity,-1,"卡不存在0666",false);
				} else {
					this.activity.showTip(this.activity,-1,(String) this.resultMap.get("RspMsg"), false);
				}
			
			}
			
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		this.progressDialog.show();
	}
}
