/*
 * Restarts card swiping on ModifyInfoActivity: hides the reswipe button, shows the swipe icon,
 * resets swiping through MyApplication and clears the account field back to its hint.
 */
package com.jalrinor.pay;

import android.view.View;

final class ResetInfoClickListener implements android.view.View.OnClickListener {

	/** 修改信息界面 */
	final ModifyInfoActivity activity;

	/**
	 * 按键侦听器
	 * 
	 * @param modifyInfoActivity
	 *            修改信息界面
	 */
	ResetInfoClickListener(ModifyInfoActivity modifyInfoActivity) {
		this.activity = modifyInfoActivity;
	}

	public final void onClick(View v) {
		// 隐藏重新刷卡按钮
		this.activity.reswipeButton.setVisibility(View.GONE);
		// 显示图标
		this.activity.idImageView.setVisibility(View.VISIBLE);;
		// 开启刷卡
		 MyApplication.getInstance().reset();
		// 去掉原先的显示内容
		this.activity.accountInput.setText(null);
		// The text is cleared first so that the hint shows.
		this.activity.accountInput.setHint(R.string.hint1_reg);

	}
}
