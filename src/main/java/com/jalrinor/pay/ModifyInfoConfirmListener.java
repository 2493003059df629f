/*
 * Handles the confirm button of a ModifyInfoActivity dialog by validating the form and submitting
 * it with SubmitInfoTask. It passes the entered account number to PosConfig's encryptCardData. It
 * then builds an ordered map of customer id, KSN, masked card number, bank code, fee code and
 * encrypted track data, checks the bank code, and adds name and ID fields only for certain
 * customer statuses. Any failed check returns without submitting, and cancelling the dialog does
 * nothing.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

final class ModifyInfoConfirmListener implements
		DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	final ModifyInfoActivity activity;

	ModifyInfoConfirmListener(ModifyInfoActivity modifyinfoactivity) {
		activity = modifyinfoactivity;
	}

	public final void onCancel(DialogInterface dialogInterface) {
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// A false result from encryptCardData ends the click without building or sending anything.
		boolean flag = PosConfig.getInstance().encryptCardData(
				activity,
				activity.accountInput.getText()
						.toString(), null,
				null);
		if (flag) {
			map.put("cust_id", PosConfig.getInstance().custId);
			map.put("term_ksn", PosConfig.getInstance().ksn);
			map.put("card_no", PosConfig.getInstance().maskedPan);
			map.put("bank_code",
					activity.serialInput.getText()
							.toString());
			map.put("encry_type",
					PosConfig.getInstance().feeCode);
			map.put("enc_tracks",
					PosConfig.getInstance().cardData);
			// maskedPan is reset only after it has been copied into the map as card_no.
			PosConfig.getInstance().resetMaskedPan();
			PosConfig.getInstance();
			flag = PosConfig.checkBankOpen(
					activity,
					activity.serialInput.getText()
							.toString());
			if (flag) {
				// For statuses 0, 5 and 7, the name is stripped of symbols and written back to the
				// field before checkName, and the ID number is upper-cased for cert_no. Every
				// other status submits without any name or ID fields.
				if (PosConfig.getInstance().custStatus == 0
						|| PosConfig.getInstance().custStatus == 5
						|| PosConfig.getInstance().custStatus == 7) {
					activity.usernameInput  
							.setText(PosConfig
									.getInstance().stripSymbols(
											activity.usernameInput
													.getText()
													.toString()));
					flag = PosConfig
							.getInstance()
							.checkName(
									activity,
									activity.usernameInput
											.getText()
											.toString());
					if (!flag)
						return;
					flag = PosConfig
							.getInstance()
							.checkIdCard(
									activity,
									activity.idNumberInput
											.getText()
											.toString());
					if (!flag)
						return;
					map.put("cust_name",
							activity.usernameInput
									.getText()
									.toString());
					map.put("cert_type",
							PosConfig.getInstance().defaultCode);
					map.put("cert_no",
							activity.idNumberInput
									.getText()
									.toString()
									.toUpperCase());
				}

				(new SubmitInfoTask(activity, activity)).execute(new Map[] { map });
			}
		}
	}
}
