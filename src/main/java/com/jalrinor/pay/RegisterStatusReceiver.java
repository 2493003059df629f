/*
 * Updates RegisterActivity's swipe area from card reader broadcasts. ACTION_DATA shows the masked
 * card number, hides the waiting image and shows the reswipe button, and ACTION_TIMEOUT does the
 * last two. ACTION_WAITS reverses them, showing the image and hiding the button.
 */
package com.jalrinor.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

final class RegisterStatusReceiver extends BroadcastReceiver {
   final RegisterActivity activity;

   RegisterStatusReceiver(RegisterActivity registerActivity) {
      this.activity = registerActivity;
   }

   public final void onReceive(Context context, Intent intent) {
      if(intent.getAction().equals("com.jalrinor.pay.ACTION_DATA")) {
         // Shows the masked card number.
         this.activity.accountText.setText(PosConfig.getInstance().maskedPan);
         this.activity.reswipeButton.setVisibility(View.VISIBLE);
         this.activity.viewImage.setVisibility(View.GONE);
         // Both a swiped card and a checked agreement box are needed to enable the button here. An
         // unchecked box leaves the button as it was.
         if(this.activity.agreementBox.isChecked()) {
            ((Button)this.activity.findViewById(R.id.choose_bankid)).setEnabled(true);
         }
      } else if("com.jalrinor.pay.ACTION_TIMEOUT".equals(intent.getAction())) {
         this.activity.reswipeButton.setVisibility(View.VISIBLE);
         this.activity.viewImage.setVisibility(View.GONE);
      } else if("com.jalrinor.pay.ACTION_WAITS".equals(intent.getAction())) {
         this.activity.reswipeButton.setVisibility(View.GONE);
         this.activity.viewImage.setVisibility(View.VISIBLE);
      }

   }
}
