/*
 * Reads the two text fields of the dialog built by RegisterBankDialogTouchListener, stores the
 * cleaned city and branch in RegisterActivity, and writes them back to the fields. Province ids 0
 * to 3 take a name without a city; the dialog closes only when the needed parts have at least 2
 * characters.
 */
package com.jalrinor.pay;

import android.view.View;

/**
 * Confirm button of the bank-branch dialog. It cleans both text fields, saves the spinner choices
 * and builds bankFullName.
 */
final class RegisterBankInfoClickListener implements View.OnClickListener {
	final RegisterActivity activity;

	RegisterBankInfoClickListener(RegisterActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.bankCity = activity.cityInput
				.getText().toString();
		// The city is cut at the first 市 found after position 0: 广州市 becomes 广州, while a 市 at
		// index 0 stays.
		int i = activity.bankCity
				.indexOf("\u5E02");
		if (activity.bankCity != null
				&& i > 0)
			activity.bankCity = activity.bankCity
					.substring(0, i);
		activity.bankBranch = activity.branchInput
				.getText().toString();
		// stripSymbols runs after the cut, and writing the results back shows the user exactly
		// what was stored.
		activity.bankBranch = PosConfig
				.getInstance().stripSymbols(
						activity.bankBranch);
		activity.bankCity = PosConfig.getInstance()
				.stripSymbols(activity.bankCity);
		activity.branchInput
				.setText(activity.bankBranch);
		activity.cityInput
				.setText(activity.bankCity);
		// Selected ids are saved so RegisterBankDialogTouchListener can restore both spinners when the
		// dialog reopens.
		activity.retryCount = (int) activity.bankSpinner
				.getSelectedItemId();
		activity.state = (int) activity.provinceSpinner
				.getSelectedItemId();
		StringBuilder stringbuilder = (new StringBuilder(
				"bank_getinfo_ClickListener:"))
				.append(activity.state).append(":")
				.append(activity.bankCity.length())
				.append(":")
				.append(activity.bankBranch
						.length());
		// For ids 0 to 3, province 北京 and branch 朝阳支行 give the bank item followed by 北京市朝阳支行; any
		// other id adds 省 and the city, as in the bank item followed by 广东省广州市天河支行.
		if (activity.state == 0
				|| activity.state == 1
				|| activity.state == 2
				|| activity.state == 3) {
			if (activity.bankBranch.length() >= 2)
				activity.dialog.dismiss();
			// Built even when the length check fails.
			activity.bankFullName = (new StringBuilder(
					String.valueOf(activity.bankSpinner
							.getSelectedItem()
							.toString())))
					.append(activity.provinceSpinner
							.getSelectedItem()
							.toString())
					.append("\u5E02")
					.append(activity.bankBranch)
					.toString();
		} else {
			if (activity.bankCity.length() >= 2
					&& activity.bankBranch
							.length() >= 2)
				activity.dialog.dismiss();
			activity.bankFullName = (new StringBuilder(
					String.valueOf(activity.bankSpinner
							.getSelectedItem()
							.toString())))
					.append(activity.provinceSpinner
							.getSelectedItem()
							.toString())
					.append("\u7701")
					.append(activity.bankCity)
					.append("\u5E02")
					.append(activity.bankBranch)
					.toString();
		}
		// bankFullName is shown even when the dialog stays open.
		activity.serialText
				.setText(activity.bankFullName);
		StringBuilder stringbuilder1 = (new StringBuilder(
				"bank_getinfo_ClickListener:"))
				.append(activity.bankFullName);
	}
}
