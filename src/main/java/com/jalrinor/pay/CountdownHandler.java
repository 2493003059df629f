/*
 * Drives the once-per-second countdown on the code button of MerChangeBlindPhoneActivity, sharing
 * countdownSeconds with ChangePhoneTask, which sets it and sends the first message.
 */
package com.jalrinor.pay;

import android.os.Handler;
import android.os.Message;

final class CountdownHandler extends Handler {

	final MerChangeBlindPhoneActivity activity;

	/**
	 * (获取随机码处理器)构造函数
	 * 
	 * @param activity
	 *            商户更换绑定手机终端容器
	 */
	CountdownHandler(MerChangeBlindPhoneActivity activity) {
		this.activity = activity;
	}

	/**
	 * Each message subtracts one second and reschedules itself 1000 ms later; from 2 it shows 1,
	 * then 0, and the next message restores the label and re-enables the button.
	 */
	public final void handleMessage(Message msg) {
		if (this.activity.countdownSeconds > 0) {
			// 减去一秒钟
			this.activity.countdownSeconds -= 1;
			
			// 显示剩余秒数
			StringBuilder label = new StringBuilder("(");
			label.append(this.activity.countdownSeconds);
			label.append("秒后)重新获取");
			
			this.activity.getCodeButton.setText(label.toString());
			
			// 继续计时
			sendEmptyMessageDelayed(0x0, 1000L);
		} else {
			// 显示重新获取提示
			this.activity.getCodeButton.setText("重新获取验证码");
			
			// 启用按钮
			this.activity.getCodeButton.setEnabled(true);
		}
	}
}
