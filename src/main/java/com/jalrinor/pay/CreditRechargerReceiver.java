/*
 * Updates the credit recharge screen from card-reader broadcasts by matching the intent action
 * against five action strings. The data action shows the swiped masked PAN and the submit button.
 * Unplug shows a dialog that ends the activity when confirmed, and plug dismisses that dialog.
 * Timeout and wait swap between the reswipe button and the waiting image, and set the hint text.
 * Other actions are ignored.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class CreditRechargerReceiver extends BroadcastReceiver {

	final CreditRechargerActivity activity;

	CreditRechargerReceiver(CreditRechargerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.jalrinor.pay.ACTION_DATA")) {
			activity.cardText.setVisibility(View.VISIBLE);
			activity.notationSwipe.setVisibility(View.GONE);
			activity.reswipeButton.setVisibility(View.VISIBLE);
			activity.imageView.setVisibility(View.GONE);
			activity.cardText.setText(PosConfig.getInstance().maskedPan);
			activity.findViewById(R.id.submit_btn).setVisibility(View.VISIBLE);
			if ((activity.dialog != null) && (activity.dialog.isShowing())) {
				activity.dialog.dismiss();
			}
		} else if (intent.getAction().equals("com.jalrinor.pay.ACTION_UNPLUGGED")) {
			// The unplug dialog is built once and kept on the activity, so repeated unplugs reuse
			// it, and the plug and data actions can dismiss it.
			if (activity.dialog == null) {
				activity.dialog = new AlertDialog.Builder(activity)
				.setTitle("刷卡器被拔出，请插入刷卡器继续支付")
				.setPositiveButton("确定",
						new CreditRechargerDialogListener(this)).create();
			}
			activity.dialog.show();
		} else {
			if ("com.jalrinor.pay.ACTION_PLUGGED".equals(intent.getAction())) {
				if ((activity.dialog != null) && (activity.dialog.isShowing())) {
					activity.dialog.dismiss();
				}
			} else if ("com.jalrinor.pay.ACTION_TIMEOUT".equals(intent.getAction())) {
				activity.reswipeButton.setVisibility(View.VISIBLE);
				activity.imageView.setVisibility(View.GONE);
				activity.notationSwipe.setText(R.string.swipe_out);
			} else if ("com.jalrinor.pay.ACTION_WAITS".equals(intent.getAction())) {
				activity.reswipeButton.setVisibility(View.GONE);
				activity.imageView.setVisibility(View.VISIBLE);
				activity.notationSwipe.setText(R.string.hint1_reg);
			}
		}
	}
	
}
