/*
 * Fetches merchant details in the background and hands a successful response map to
 * MerXxInfoActivity.showCustomerContent. The progress dialog is shown in onPreExecute and
 * dismissed first in onPostExecute. A null or empty response shows the network-error toast. A
 * response whose RspCod is rejected by isSuccess shows RspMsg instead.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class MerchantInfoTask extends AsyncTask {

	/** 请求结果 */
	Map result;

	/** 商户详细信息界面 */
	final MerXxInfoActivity activity;

	/** 进度提示框 **/
	ProgressDialog progressDialog = null;

	public MerchantInfoTask(MerXxInfoActivity activity, Context context) {
		this.activity = activity;
		// 创建提示框
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setMessage("正在获取商户详细信息，请稍等...");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	protected final Object doInBackground(Object[] params) {
		// The request map is the first element of the array passed to execute.
		Map param = ((Map[])params)[0];
		this.result =  PosConfig.getInstance().getServiceApi().getMerchantInfo(param);
		return null;
	}

	protected final void onPostExecute(Object param) {
		// 关闭提示框
		this.progressDialog.dismiss();
		if (this.result == null || this.result.isEmpty()
				|| this.result.size() == 0) {
			Toast.makeText(this.activity, R.string.newwork_wrong,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if ( PosConfig.getInstance().isSuccess((String) this.result.get("RspCod"))) {
			// The whole response map is passed on; the activity picks out the fields it displays.
			this.activity.showCustomerContent(this.result);

		} else {
			Toast.makeText(this.activity, (CharSequence) this.result.get("RspMsg"),
					Toast.LENGTH_SHORT).show();
		}
	}

	// ==========================================================================

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	protected void onPreExecute() {
		super.onPreExecute();

		// 显示提示框
		this.progressDialog.show();
	}
}
