/*
 * Dialog button listener that sets RESULT_OK on the CreditWithdrawalActivity and then finishes it,
 * so its caller gets that result whichever button was pressed.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.content.DialogInterface;

final class WithdrawalCloseListener implements DialogInterface.OnClickListener {
	
	final CreditWithdrawalActivity activity;
	
	WithdrawalCloseListener(CreditWithdrawalActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		this.activity.setResult(Activity.RESULT_OK);
		this.activity.finish();
	}
}
