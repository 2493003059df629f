/*
 * Receives the card-swipe broadcasts on the login screen. A data broadcast is acted on only
 * outside find mode, while the screen is visible and checkLogin passes. The card data is then
 * encrypted through PosConfig, and a LoginTask is started with terminal, card and device fields. A
 * timeout broadcast shows a non-cancelable dialog whose button restarts swiping through
 * SwipeRestartClickListener.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广播接收器(监听刷卡广播)
 * 
 */
final class LoginReceiver extends BroadcastReceiver {
	/** 登录界面 */
	final LoginActivity loginActivity;

	/**
	 * 构造函数
	 * 
	 * @param paramLoginActivity
	 *            用户登录容器
	 */
	LoginReceiver(LoginActivity paramLoginActivity) {
		this.loginActivity = paramLoginActivity;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.jalrinor.pay.ACTION_DATA")) {
			// In find mode, swipe data is ignored by this receiver.
			if (this.loginActivity.inFindMode) {
				return;
			}
			// 如果界面可见
			else if (this.loginActivity.visible	&& this.loginActivity.checkLogin()) {
				// If encryptCardData returns false, no request is sent and this swipe is dropped.
				if (PosConfig.getInstance()	 .encryptCardData(
						this.loginActivity,  PosConfig.getInstance().maskedPan, null,  PosConfig.getInstance().realKsn)) {
					
					// 获取请求参数
					Map params = new LinkedHashMap();
					
					params.put("ver_id",  PosConfig.getInstance().productCode);
					params.put("oper_id",  PosConfig.getInstance().operatorId);
					params.put("term_ksn",  PosConfig.getInstance().ksn);
					params.put("card_no",  PosConfig.getInstance().maskedPan);
					params.put("encry_type",  PosConfig.getInstance().feeCode);
					params.put("enc_tracks",  PosConfig.getInstance().cardData);
					params.put("imei",  PosConfig.getInstance().deviceImei);
					 // The masked PAN is reset right after it is copied into params, before the
					 // request is sent.
					 PosConfig.getInstance().resetMaskedPan();
					// 提交给服务端
					new LoginTask(this.loginActivity, this.loginActivity).execute(new Map[] { params });
				}
			}
		}
		// 超时广播
		else if ("com.jalrinor.pay.ACTION_TIMEOUT".equals(
				intent.getAction())) {
			// Because the dialog cannot be cancelled, its button is the only way to close it, and
			// that button restarts swiping.
			new AlertDialog.Builder(context)
					.setTitle("提示").setIcon(R.drawable.tip)
					.setMessage(R.string.swipe_out).setCancelable(false)
					.setPositiveButton("确定", new SwipeRestartClickListener(this))
					.show();
		}
	}
}
