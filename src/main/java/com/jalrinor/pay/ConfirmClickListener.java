/*
 * Confirm handler for the payment verify dialog: it gathers the SMS code and the card expiry,
 * checks them, then calls ConsumeActivity.doCommitPay and dismisses the dialog if it is still
 * showing.
 */
package com.jalrinor.pay;

import android.view.View;
import android.widget.Toast;

final class ConfirmClickListener
  implements View.OnClickListener
{
  final ConsumeActivity activity;

  ConfirmClickListener(ConsumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    String code;
    // When no SMS code was requested the literal "nocode" is sent instead; when one was, an empty
    // field stops the flow with a toast.
    if (this.activity.useSmsCode) {
      if (this.activity.verifyCodeEdit.getText().toString().length() == 0) {
        Toast.makeText(this.activity, "验证码格式错误", Toast.LENGTH_SHORT).show();
        return;
      }
      code = this.activity.verifyCodeEdit.getText().toString();
    } else {
      code = "nocode";
    }
    String expiry;
    // Typed expiry is used only when PosConfig has none; it must be exactly four characters, so
    // "1226" passes and "126" is rejected.
    if (!PosConfig.getInstance().hasValidExpiry()) {
      this.activity.cachedExpiry = this.activity.validateEdit.getText().toString();
      if ((this.activity.cachedExpiry == null) || (this.activity.cachedExpiry.length() != 4)) {
        Toast.makeText(this.activity, "有效期格式错误", Toast.LENGTH_SHORT).show();
        return;
      }
      expiry = this.activity.cachedExpiry;
    } else {
      expiry = PosConfig.getInstance().expiryDate;
    }
    ConsumeActivity.doCommitPay(this.activity, code, expiry);
    // Dismissal comes after the commit call, so a failed check above returns early and leaves the
    // dialog open for correction.
    if ((this.activity.verifyDialog != null) && (this.activity.verifyDialog.isShowing())) {
      this.activity.verifyDialog.dismiss();
    }
  }
}
