package com.jalrinor.pay;

import android.view.View;

/**
 * Confirm button of the bank-branch dialog. It cleans both text fields, saves the spinner choices
 * and builds serialNo.
 */
final class RegisterBankInfoClickListener implements View.OnClickListener {
	final RegisterActivity activity;

	RegisterBankInfoClickListener(RegisterActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.bankId = activity.remarkText
				.getText().toString();
		int i = activity.bankId
				.indexOf("\u5E02");
		if (activity.bankId != null
				&& i > 0)
			activity.bankId = activity.bankId
					.substring(0, i);
		activity.encryType = activity.codeText
				.getText().toString();
		activity.encryType = PosConfig
				.getInstance().stripSymbols(
						activity.encryType);
		activity.bankId = PosConfig.getInstance()
				.stripSymbols(activity.bankId);
		activity.codeText
				.setText(activity.encryType);
		activity.remarkText
				.setText(activity.bankId);
		// Selected ids are saved so RegisterBankDialogTouchListener can restore both spinners when the
		// dialog reopens.
		activity.retryCount = (int) activity.bankSpinner
				.getSelectedItemId();
		activity.state = (int) activity.feeSpinner
				.getSelectedItemId();
		StringBuilder stringbuilder = (new StringBuilder(
				"bank_getinfo_ClickListener:"))
				.append(activity.state).append(":")
				.append(activity.bankId.length())
				.append(":")
				.append(activity.encryType
						.length());
		if (activity.state == 0
				|| activity.state == 1
				|| activity.state == 2
				|| activity.state == 3) {
			if (activity.encryType.length() >= 2)
				activity.dialog.dismiss();
			activity.serialNo = (new StringBuilder(
					String.valueOf(activity.bankSpinner
							.getSelectedItem()
							.toString())))
					.append(activity.feeSpinner
							.getSelectedItem()
							.toString())
					.append("\u5E02")
					.append(activity.encryType)
					.toString();
		} else {
			if (activity.bankId.length() >= 2
					&& activity.encryType
							.length() >= 2)
				activity.dialog.dismiss();
			activity.serialNo = (new StringBuilder(
					String.valueOf(activity.bankSpinner
							.getSelectedItem()
							.toString())))
					.append(activity.feeSpinner
							.getSelectedItem()
							.toString())
					.append("\u7701")
					.append(activity.bankId)
					.append("\u5E02")
					.append(activity.encryType)
					.toString();
		}
		// serialNo is shown even when the dialog stays open.
		activity.serialText
				.setText(activity.serialNo);
		StringBuilder stringbuilder1 = (new StringBuilder(
				"bank_getinfo_ClickListener:"))
				.append(activity.serialNo);
	}
}
