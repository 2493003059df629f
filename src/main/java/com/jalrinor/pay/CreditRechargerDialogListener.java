/*
 * Dialog button listener that finishes the CreditRechargerActivity, reached through the receiver
 * it holds, whichever button was pressed.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;

final class CreditRechargerDialogListener implements DialogInterface.OnClickListener {
	
	final CreditRechargerReceiver receiver;

	CreditRechargerDialogListener(CreditRechargerReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		receiver.activity.finish();
	}
	
}
