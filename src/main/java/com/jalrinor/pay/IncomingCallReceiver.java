/*
 * Stops the application's card reader when the INCOMING_CALL broadcast arrives, unless the reader
 * is absent or already idle. Any other action is ignored.
 */
package com.jalrinor.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pos.xssncardreader.ReaderState;

final class IncomingCallReceiver extends BroadcastReceiver {
   final MyApplication app;

   IncomingCallReceiver(MyApplication myApplication) {
      this.app = myApplication;
   }

   public final void onReceive(Context context, Intent intent) {
      if(intent.getAction().equals("com.jalrinor.pay.INCOMING_CALL")) {
         try {
            if(this.app.cardReader != null && this.app.cardReader.getState() != ReaderState.STATE_IDLE) {
               this.app.cardReader.stop();
            }
         } catch (IllegalStateException e) {
            e.printStackTrace();
         }
      }

   }
}
