/*
 * Sends a credit withdrawal request in the background and reports the reply on
 * CreditWithdrawalActivity. doInBackground passes the first map it is given to the service API and
 * stores the reply in resultMap for onPostExecute, which runs on the UI thread.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class WithdrawalTask extends AsyncTask {
	
	final CreditWithdrawalActivity activity;
	ProgressDialog progressDialog;
	Map resultMap;

	public WithdrawalTask(CreditWithdrawalActivity activity) {
		this.activity = activity;
		this.progressDialog = null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		resultMap = PosConfig.getInstance().getServiceApi().creditWithdraw(((Map[]) params)[0]);
		return null;
	}

	@Override
	protected final void onPostExecute(Object unused) {
		// A null or empty reply toasts a network error and closes the screen. Any other reply
		// shows RspMsg in an alert, and only a successful one sets the result to -1, which equals
		// RESULT_OK.
		if ((this.resultMap == null) || (this.resultMap.isEmpty())
				|| (0 == this.resultMap.size())) {
			Toast.makeText(this.activity, R.string.newwork_wrong, Toast.LENGTH_SHORT).show();
			this.activity.finish();
		} else {
			if (PosConfig.getInstance().isSuccess((String) this.resultMap.get("RspCod"))) {
				this.activity.showAlert(this.activity,
						(String) this.resultMap.get("RspMsg"));
				this.activity.setResult(-1);
			} else {
				this.activity.showAlert(this.activity,
						(String) this.resultMap.get("RspMsg"));
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
