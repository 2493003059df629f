/*
 * Updates ModifyInfoActivity from the swipe broadcasts, matching on the intent action. A data
 * broadcast fills the account field with the masked PAN held by PosConfig, then shows the reswipe
 * button and hides the swipe icon. A timeout broadcast toggles the same two views but leaves the
 * account field alone. A wait broadcast hides the reswipe button and shows the icon again. Any
 * other action changes nothing.
 */
package com.jalrinor.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class ModifyInfoReceiver extends BroadcastReceiver {

	/** 修改信息界面 */
	final ModifyInfoActivity activity;

	/**
	 * 构造函数
	 * 
	 * @param paramModifyInfoActivity
	 *            用户信息容器
	 */
	ModifyInfoReceiver(ModifyInfoActivity paramModifyInfoActivity) {
		this.activity = paramModifyInfoActivity;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	public final void onReceive(Context context, Intent intent) {
		// 判断有无数据广播
		if (intent.getAction().equals("com.jalrinor.pay.ACTION_DATA")) {
			// 填写商户卡号
			this.activity.accountInput.setText( PosConfig.getInstance().maskedPan);
			// 显示重新刷卡按钮
			this.activity.reswipeButton.setVisibility(View.VISIBLE);
			// 隐藏图标
			this.activity.idImageView.setVisibility(View.GONE);
		}
		// 处理超时广播
		else if ("com.jalrinor.pay.ACTION_TIMEOUT".equals(
				intent.getAction())) {
			// 显示重新刷卡按钮
			this.activity.reswipeButton.setVisibility(View.VISIBLE);
			// 隐藏图标
			this.activity.idImageView.setVisibility(View.GONE);
		}
		// 处理等待广播
		else if ("com.jalrinor.pay.ACTION_WAITS".equals(
				intent.getAction())) {
			// 隐藏重新刷卡按钮
			this.activity.reswipeButton.setVisibility(View.GONE);
			// 显示图标
			this.activity.idImageView.setVisibility(View.VISIBLE);
		}
	}

}
