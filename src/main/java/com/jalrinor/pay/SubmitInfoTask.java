/*
 * Submits merchant information in the background and finishes ModifyInfoActivity when the response
 * succeeds. The boolean passed to submitMerchantInfo is chosen from PosConfig.custStatus. The
 * progress dialog is shown in onPreExecute and dismissed first in onPostExecute.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class SubmitInfoTask extends AsyncTask {
	/** 请求结果 */
	Map result;

	/** 修改信息界面 */
	final ModifyInfoActivity activity;

	/** 进度提示框 **/
	ProgressDialog progressDialog = null;

	public SubmitInfoTask(ModifyInfoActivity activity, Context context) {
		this.activity = activity;
		// 创建提示框
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setMessage("正在提交资料，请稍候...");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	protected final Object doInBackground(Object[] params) {
		Map param = ((Map[])params)[0];

		// custStatus 0, 5 or 7 sends false, while 1 or 6 sends true. Any other status sends no
		// request and leaves result null, so onPostExecute shows the network-error toast.
		if (  PosConfig.getInstance().custStatus == 0|| PosConfig.getInstance().custStatus == 5|| PosConfig.getInstance().custStatus == 7) {
			this.result =  PosConfig.getInstance().getServiceApi()
					.submitMerchantInfo(param, false);
		} else if ( PosConfig.getInstance().custStatus == 1|| PosConfig.getInstance().custStatus == 6) {
			this.result =  PosConfig.getInstance().getServiceApi()
					.submitMerchantInfo(param, true);
		}

		return null;
	}

	protected final void onPostExecute(Object param) {
		// 关闭提示框
		this.progressDialog.dismiss();

		// The network-error toast also covers the case where no request was made.
		if (this.result == null || this.result.isEmpty()
				|| this.result.size() == 0) {
			Toast.makeText(this.activity, R.string.newwork_wrong,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if ( PosConfig.getInstance().isSuccess((String) this.result.get("RspCod"))) {
			// On success the screen closes; on failure it stays open and shows RspMsg.
			this.activity.finish();

		} else {
			// 获取错误消息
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
