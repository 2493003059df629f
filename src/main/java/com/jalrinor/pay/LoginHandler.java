/*
 * On any message, dismisses LoginActivity's progress dialog, opens ManagerActivity and finishes
 * the login screen; the message's contents are ignored.
 */
package com.jalrinor.pay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class LoginHandler extends Handler {

	final LoginActivity loginActivity;

	LoginHandler(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}
	
	public final void handleMessage(Message msg) {
		// 关闭提示框
		this.loginActivity.progressDialog.dismiss();
	
		Intent intent = new Intent(this.loginActivity, ManagerActivity.class);
		this.loginActivity.startActivity(intent);
		this.loginActivity.finish();
	}
}
