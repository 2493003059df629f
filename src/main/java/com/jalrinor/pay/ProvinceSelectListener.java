/*
 * Enables the bank dialog's city input only when the chosen province id is beyond 0 to 3. For
 * those four ids BankInfoClickListener builds the bank name without a city.
 */
package com.jalrinor.pay;

import android.view.View;
import android.widget.AdapterView;

final class ProvinceSelectListener implements
		android.widget.AdapterView.OnItemSelectedListener {

	/** 修改信息界面 */
	final ModifyInfoActivity activity;

	/**
	 * 构造函数
	 * 
	 * @param modifyInfoActivity
	 *            用户信息容器
	 */
	ProvinceSelectListener(ModifyInfoActivity modifyInfoActivity) {
		this.activity = modifyInfoActivity;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	public final void onItemSelected(AdapterView parent,
			View view, int position, long id) {
		// For this ArrayAdapter the id equals the position: choosing the fifth entry gives id 4
		// and enables the field.
		if (id != 0L && id != 1L && id != 2L
				&& id != 3L) {
			activity.cityInput.setEnabled(true);
		} else {
			activity.cityInput.setEnabled(false);
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android
	 * .widget.AdapterView)
	 */
	public final void onNothingSelected(AdapterView parent) {

	}
}
