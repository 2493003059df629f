/*
 * Click listener that finishes MerXxInfoActivity, returning to the screen beneath it.
 */
package com.jalrinor.pay;

import android.view.View;

final class CloseClickListener implements android.view.View.OnClickListener {
	/** 商户详细信息界面 */
	final MerXxInfoActivity activity;

	CloseClickListener(MerXxInfoActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		// 结束页面
		this.activity.finish();
	}
}
