/*
 * Dialog click handler that carries the registration form from RegisterActivity into
 * RegisterSmsActivity as intent extras: password, bank code, name, upper-cased ID number and the
 * phone text. It starts that activity for a result with request code 2, so the outcome comes back
 * to RegisterActivity under that code. Cancelling the dialog does nothing.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;
import android.content.Intent;

final class RegisterSmsNavListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
   final RegisterActivity activity;

   RegisterSmsNavListener(RegisterActivity registerActivity) {
      this.activity = registerActivity;
   }

   public final void onCancel(DialogInterface dialogInterface) {
   }

   public final void onClick(DialogInterface dialogInterface, int n) {
      Intent intent = new Intent(this.activity, RegisterSmsActivity.class);
      intent.putExtra("login_passwd", this.activity.firstPwdText.getText().toString());
      intent.putExtra("bank_code", this.activity.serialText.getText().toString());
      intent.putExtra("cust_name", this.activity.usernameText.getText().toString());
      intent.putExtra("cert_no", this.activity.idNumberText.getText().toString().toUpperCase());
      intent.putExtra("mobile", this.activity.phoneText.getText().toString());
      intent.putExtra("imei", this.activity.phoneText.getText().toString());
      this.activity.startActivityForResult(intent, 2);
   }
}
