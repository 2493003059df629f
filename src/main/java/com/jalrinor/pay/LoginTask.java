/*
 * Sends the login request on a background thread, using the find-mode call when
 * LoginActivity.inFindMode is set. On success, and when isType11 returns false for cert_status, it
 * copies fee settings into PosConfig. It then checks the returned cust_id and term_ksn with
 * checkKsnCustId. Next it either opens ManagerActivity or, when isPactEmpty is false, starts a
 * RegisterTask thread behind a new progress dialog. A mismatch or response code 09999 asks the
 * user to rebind the phone.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

/**
 * 异步登陆任务
 * 
 */
final class LoginTask extends AsyncTask {

	/** 请求结果 */
	Map result;

	/** 登录界面 */
	final LoginActivity loginActivity;

	/** 进度提示框 **/
	ProgressDialog progressDialog = null;

    public LoginTask(LoginActivity activity, Context context) {
		this.loginActivity = activity;
		// 创建提示框
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setMessage(context.getString(R.string.signin_login));
	}
    
    /*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
    protected final Object doInBackground(Object[] params) {
		// Only the first Map of the array is sent.
		Map loginParams = ((Map[])params)[0];
		if (this.loginActivity.inFindMode) {
			this.result =  PosConfig.getInstance().getServiceApi().loginInFindMode(loginParams);
		} else {
			this.result =  PosConfig.getInstance().getServiceApi().login(loginParams);
		}
		
    	return null;
    }
    
    protected final void onPostExecute(Object param) {
		// 关闭提示框
		this.progressDialog.dismiss();
		
		// This path returns without calling setSwipe(true).
		if (this.result == null || this.result.isEmpty() || this.result.size() == 0) {
			// 如果无法获取到有效的返回值
			Toast.makeText(this.loginActivity, R.string.newwork_wrong,Toast.LENGTH_SHORT).show();
			return;
		}

		// 如果登录成功
		if ( PosConfig.getInstance().isSuccess((String)this.result.get("RspCod"))) {
			if (!PosConfig.getInstance().isType11((String)this.result.get("cert_status"))) {
				String customerId = (String) result.get("cust_id");
				String posKsn = (String) result.get("term_ksn");
				// cert_status must parse as an integer here, otherwise Integer.valueOf throws
				// NumberFormatException.
				int auth = Integer.valueOf((String) result.get("cert_status")).intValue();
				// def_fee_type_tft and can_set_fee are optional; when absent, the previous
				// defaultFeeType and canSetFee stay. feeTypeText is always overwritten, with null if
				// missing.
				if(this.result.get("def_fee_type_tft")!=null){
				PosConfig.getInstance().defaultFeeType=Integer.valueOf((String) result.get("def_fee_type_tft")).intValue();
				}
				PosConfig.getInstance().feeTypeText=(String) result.get("def_fee_type_tft_str");
				if(this.result.get("can_set_fee")!=null){
				PosConfig.getInstance().canSetFee=Integer.valueOf((String) result.get("can_set_fee")).intValue();
				}
						

				// 检查Customer Id和Ksn
				if( PosConfig.getInstance().checkKsnCustId(customerId, posKsn, auth)) {
					if(  PosConfig.getInstance().isPactEmpty()){
						// 跳转到主目录界面
						Intent intent = new Intent(this.loginActivity, ManagerActivity.class);
						this.loginActivity.startActivity(intent);
						// 退出登陆界面
						this.loginActivity.finish();
					}else{
						// The new dialog replaces loginActivity.progressDialog before the
						// RegisterTask thread starts, so that field refers to it while the thread
						// runs.
						this.loginActivity.progressDialog = new ProgressDialog(loginActivity);
						this.loginActivity.progressDialog.setMessage("加载中,请稍后...");
						Thread thread = new RegisterTask(loginActivity,this.loginActivity.handler);
						// 开始进度
						this.loginActivity.progressDialog.show();
						thread.start();							
					}
				}
				// 如果手机终端和商户不一致,需进行换绑手机终端
				else {
					this.loginActivity.showConfirm(this.loginActivity, "手机终端和商户不一致,需进行换绑手机终端");
				}
				// Returning here skips the RspMsg toast and setSwipe(true); a success where
				// isType11 is true skips this block and reaches them instead.
				return;
			}
		}
		// 返回码09999表示手机终端和商户不一致
		else if (((String)this.result.get("RspCod")).equalsIgnoreCase("09999")) {
			this.loginActivity.showConfirm(this.loginActivity, "手机终端和商户不一致,需进行换绑手机终端");
			return;
		}
		Toast.makeText(this.loginActivity, (CharSequence)this.result.get("RspMsg"),Toast.LENGTH_SHORT).show();
		 // Swiping is re-enabled for failures other than 09999 and for successes where isType11 is
		 // true.
		 MyApplication.getInstance().setSwipe(true);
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
