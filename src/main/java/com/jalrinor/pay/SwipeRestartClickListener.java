/*
 * Button listener for the swipe-timeout dialog that LoginReceiver shows; pressing the button
 * resets swiping through MyApplication so another card can be read.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;

final class SwipeRestartClickListener implements android.content.DialogInterface.OnClickListener {

	/**
	 * 广播接收器
	 */
	final LoginReceiver receiver;

	/**
	 * (注销单击侦听器)构造函数
	 * 
	 * @param loginReceiver
	 *            广播接收器
	 */
	SwipeRestartClickListener(LoginReceiver loginReceiver) {
		this.receiver = loginReceiver;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnClickListener#onClick(android.content
	 * .DialogInterface, int)
	 */
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// 重新启动刷卡
		MyApplication.getInstance().reset();
	}

}
