/*
 * Click listener that finishes the ReceiverInfoActivity passed to its constructor, whatever view
 * it is attached to.
 */
package com.jalrinor.pay;

import android.view.View;

final class ReceiverInfoCloseListener implements View.OnClickListener {
   final ReceiverInfoActivity activity;

   ReceiverInfoCloseListener(ReceiverInfoActivity receiverInfoActivity) {
      this.activity = receiverInfoActivity;
   }

   public final void onClick(View view) {
      this.activity.finish();
   }
}
