/*
 * Dialog listener that, on a button click, opens ValidateActivity with the entered amount and the
 * card data standard, then finishes the recharge activity.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;
import android.content.Intent;

final class ValidateDialogListener
  implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
  final CreditRechargerActivity activity;

  ValidateDialogListener(CreditRechargerActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Cancelling does nothing, so the user stays on the recharge screen.
   */
  public final void onCancel(DialogInterface dialog)
  {
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    Intent intent = new Intent(this.activity, ValidateActivity.class);
    String amount = this.activity.cashInput.getText().toString();
    intent.putExtra("card_data_standard", this.activity.cardDataStandard);
    intent.putExtra("payamt", amount);
    this.activity.startActivityForResult(intent, 1);
    this.activity.finish();
  }
}
