/*
 * Runs one of two phone-rebinding requests off the UI thread, chosen by activity.isVerifyStep:
 * before verification it requests a code, afterwards it verifies that code. onPreExecute shows the
 * progress dialog, doInBackground stores the response map in result, and onPostExecute reads it on
 * the UI thread. A successful code request starts a 120-second countdown through the activity's
 * handler. A successful verification with a 16-character term_ksn saves it via PosConfig and
 * finishes the activity with RESULT_OK.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

/**
 *  更换手机终端异步任务
 * 
 */
final class ChangePhoneTask extends AsyncTask {

	/** 请求结果 */
	Map result;
	
	/** 商户换绑手机终端界面 */
	final MerChangeBlindPhoneActivity activity;
	
	/** 进度提示框 **/
	ProgressDialog progressDialog = null;
    
    /**	
	 * 构造函数
	 * 
	 * @param activity  商户更换绑定手机终端容器
	 * @param context  上下文变量
	 */
	public ChangePhoneTask(MerChangeBlindPhoneActivity activity,Context context)
	{
		// isVerifyStep is read here and again in doInBackground and onPostExecute, so it must not
		// change while the task runs, or the message, request and result handling disagree.
		this.activity = activity;
		
		// 创建提示框
		this.progressDialog = new ProgressDialog(context);
		
		// 还未验证
		if (!this.activity.isVerifyStep) {
			this.progressDialog.setMessage("正在获取商户换绑手机终验证码，请稍候...");
		}
		// 验证阶段
		else {
			this.progressDialog.setMessage("正在验证商户换绑手机终验证码，请稍候...");
		}
	}
	
    /*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
    protected final Object doInBackground(Object[] params) {
		// The caller passes a single Map wrapped in a Map[]; only element 0 is used.
		Map changeParams = ((Map[])params)[0];
		// 还未验证
		if (!this.activity.isVerifyStep) {			
			// 获取数据
			this.result =  PosConfig.getInstance().getServiceApi().getChangePhoneCode(changeParams);
		}
		// 验证阶段
		else {
		
			// 获取数据
			this.result =  PosConfig.getInstance().getServiceApi().verifyChangePhoneCode(changeParams);
		}
    	// The response travels through the result field, not through this return value.
    	return null;
    }
    
    protected final void onPostExecute(Object param) {
		// 关闭提示框
		this.progressDialog.dismiss();

		// 无法获取到有效的返回值
		if (this.result == null || this.result.isEmpty()
				|| this.result.size() == 0) {
			// A null or empty result counts as a network failure and leaves the activity's state
			// untouched.
			Toast.makeText( this.activity, R.string.newwork_wrong, Toast.LENGTH_SHORT).show();
			return;
		}

		// 处理返回结果
		if (PosConfig.getInstance().isSuccess((String) this.result.get("RspCod"))) {
			// 还未验证
			if (!this.activity.isVerifyStep) {

				// Message 0x0 makes CountdownHandler decrement from 120, so the button first shows
				// 119 and then ticks once per second down to 0.
				Toast.makeText(this.activity, "获取商户换绑手机终验证码成功", Toast.LENGTH_SHORT).show();

				// 倒计时120秒
				this.activity.countdownSeconds = 120;

				// 禁用按钮
				this.activity.getCodeButton.setEnabled(false);

				// 开启倒计时
				this.activity.handler.sendEmptyMessage(0x0);
			}
			// 验证阶段
			else {
				// 获取终端序列号(KSN)
				String posKsn = (String) result.get("term_ksn");

				// 验证ksn是否有效
				if (posKsn != null && posKsn.length() == 16) {
					// Only a term_ksn of exactly 16 characters reaches here; it is saved together
					// with cust_id and the device IMEI.
					Toast.makeText(this.activity, "商户换绑手机终端成功",Toast.LENGTH_SHORT).show();
					String customerId= (String) result.get("cust_id");
					// 保存最新的ksn
					 PosConfig.getInstance().saveRealKsn(MyApplication.getInstance().getApplicationContext(),customerId,posKsn, PosConfig.getInstance().deviceImei);
				
					// 设置返回结果
					this.activity.setResult(Activity.RESULT_OK);
					// RESULT_OK tells the calling screen that rebinding succeeded.
					this.activity.finish();
				}
				// 如果无法获取到有效的ksn
				else {
					// A missing term_ksn or one of any other length keeps the activity open.
					Toast.makeText(this.activity, "商户换绑手机终端其他错误",Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// 获取错误消息
			Toast.makeText(this.activity, (CharSequence) this.result.get("RspMsg"),Toast.LENGTH_SHORT).show();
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
