package com.jalrinor.pay;

import android.view.View;

final class BankInfoClickListener implements android.view.View.OnClickListener {

	/** 修改信息界面 */
	final ModifyInfoActivity activity;

	BankInfoClickListener(ModifyInfoActivity paramsr) {
		activity = paramsr;
	}

	public final void onClick(View paramView) {
		activity.value2 = activity.confirmInput.getText().toString();
		// 过滤市至左边内容
		int i = activity.value2.indexOf("市");
		if (activity.value2 != null && i > 0) {
			activity.value2 = activity.value2.substring(0, i);
		}
		activity.value3 = activity.newInput.getText().toString();
		
		activity.value3 =  PosConfig.getInstance().stripSymbols(activity.value3);
		activity.value2 =  PosConfig.getInstance().stripSymbols(activity.value2);
		activity.newInput.setText(activity.value3);
		activity.confirmInput.setText(activity.value2);
		// The spinner ids are saved so that BankDialogTouchListener reopens the dialog with the
		// same selections.
		activity.selection1 = (int) activity.firstSpinner.getSelectedItemId();
		activity.selection2 = (int) activity.secondSpinner.getSelectedItemId();

		String s = "bank_getinfo_ClickListener:" + activity.selection2 + ":"
				+ activity.value2.length() + ":" + activity.value3.length();
		// For province ids 0 to 3, which ProvinceSelectListener also singles out, the city text is
		// left out of the address.
		if (activity.selection2 == 0 || activity.selection2 == 1
				|| activity.selection2 == 2 || activity.selection2 == 3) {

			// The dialog closes only when the branch text is longer than 2 characters. value1 and
			// the address field are updated either way.
			if (activity.value3.length() > 2) {

				activity.dialog.dismiss();
			}
			// 获取开户银行
			activity.value1 = (activity.firstSpinner.getSelectedItem().toString())
					+ (activity.secondSpinner.getSelectedItem().toString())
					+ "市" + activity.value3;
		}

		else {

			// Here the dialog also needs a city of at least 2 characters.
			if (activity.value2.length() >= 2 && activity.value3.length() > 2) {
				activity.dialog.dismiss();
			}

			activity.value1 = (activity.firstSpinner.getSelectedItem()
					.toString())
					+ (activity.secondSpinner.getSelectedItem().toString())
					+ "省"
					+ activity.value2
					+ "市"
					+ activity.value3;
		}
		activity.serialInput.setText(activity.value1);
		s = "bank_getinfo_ClickListener:" + activity.value1;

	}
}
