/*
 * Ties the enabled state of the choose_bankid view to a compound button, so the view can be used
 * only while the button is checked.
 */
package com.jalrinor.pay;

import android.widget.CompoundButton;

final class BankIdCheckListener implements CompoundButton.OnCheckedChangeListener {
   final RegisterActivity activity;

   BankIdCheckListener(RegisterActivity registerActivity) {
      this.activity = registerActivity;
   }

   public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      this.activity.findViewById(R.id.choose_bankid).setEnabled(isChecked);
   }
}
