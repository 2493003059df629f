/*
 * Dialog button listener for ManagerActivity whose onClick does nothing, so pressing a button
 * wired to it changes no state beyond the dialog's default dismissal.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;

final class ManagerDialogListener implements
		android.content.DialogInterface.OnClickListener {

	/** 主目录容器 */
	final ManagerActivity activity;

	/**
	 * 构造函数
	 * 
	 * @param managerActivity
	 *            主目录容器
	 */
	ManagerDialogListener(ManagerActivity managerActivity) {
		this.activity = managerActivity;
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
	}
}
