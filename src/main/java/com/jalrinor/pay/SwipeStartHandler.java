/*
 * Starts a card swipe on any message, but only when the reader exists, is connected and is idle.
 * Each start increments swipeCount, which the reader callbacks compare with retryCount.
 */
package com.jalrinor.pay;

import android.os.Handler;
import android.os.Message;

import com.pos.xssncardreader.ReaderState;

final class SwipeStartHandler extends Handler {
   final MyApplication app;

   SwipeStartHandler(MyApplication myApplication) {
      this.app = myApplication;
   }

   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      if(this.app.cardReader != null && this.app.cardReader.isConnected() && this.app.cardReader.getState() == ReaderState.STATE_IDLE) {
         ++this.app.swipeCount;
         this.app.cardReader.startSwipe();
      }

   }
}
