/*
 * Handles the submit button of the bank-branch dialog. It reads the city and branch text, cuts the
 * city at the first "市" and strips symbols through PosConfig. It writes the cleaned values back to
 * both inputs and the saved fields, then composes bankFullName into serialInput. The province
 * position decides which name format is built and what closes the dialog.
 */
package com.jalrinor.pay;

import android.view.View;

final class BankInfoClickListener implements android.view.View.OnClickListener {

	/** 修改信息界面 */
	final ModifyInfoActivity activity;

	BankInfoClickListener(ModifyInfoActivity modifyInfoActivity) {
		activity = modifyInfoActivity;
	}

	public final void onClick(View v) {
		// cityInput, branchInput and both spinners were assigned by BankDialogTouchListener when
		// the dialog opened.
		activity.bankCity = activity.cityInput.getText().toString();
		// 过滤市至左边内容
		int i = activity.bankCity.indexOf("市");
		if (activity.bankCity != null && i > 0) {
			// Example: "AB市C" has "市" at index 2, so bankCity becomes "AB"; an index of 0 or -1
			// leaves the text as typed.
			activity.bankCity = activity.bankCity.substring(0, i);
		}
		activity.bankBranch = activity.branchInput.getText().toString();
		
		activity.bankBranch =  PosConfig.getInstance().stripSymbols(activity.bankBranch);
		activity.bankCity =  PosConfig.getInstance().stripSymbols(activity.bankCity);
		activity.branchInput.setText(activity.bankBranch);
		activity.cityInput.setText(activity.bankCity);
		// getSelectedItemId equals the position for these ArrayAdapters, so the casts store
		// positions that BankDialogTouchListener restores next time.
		activity.bankSelection = (int) activity.bankSpinner.getSelectedItemId();
		activity.provinceSelection = (int) activity.provinceSpinner.getSelectedItemId();

		// The first four province positions use no separate city: the name is bank + province +
		// "市" + branch, and cityInput is ignored.
		if (activity.provinceSelection == 0 || activity.provinceSelection == 1
				|| activity.provinceSelection == 2 || activity.provinceSelection == 3) {

			// The dialog closes only when the branch text is longer than 2 characters. bankFullName and
			// the address field are updated either way.
			if (activity.bankBranch.length() > 2) {

				activity.dialog.dismiss();
			}
			// 获取开户银行
			activity.bankFullName = (activity.bankSpinner.getSelectedItem().toString())
					+ (activity.provinceSpinner.getSelectedItem().toString())
					+ "市" + activity.bankBranch;
		}

		else {

			// Otherwise the city needs at least 2 characters and the branch more than 2; city "AB"
			// with branch "XYZ" closes the dialog, while branch "XY" keeps it open.
			if (activity.bankCity.length() >= 2 && activity.bankBranch.length() > 2) {
				activity.dialog.dismiss();
			}

			activity.bankFullName = (activity.bankSpinner.getSelectedItem()
					.toString())
					+ (activity.provinceSpinner.getSelectedItem().toString())
					+ "省"
					+ activity.bankCity
					+ "市"
					+ activity.bankBranch;
		}
		activity.serialInput.setText(activity.bankFullName);

	}
}
