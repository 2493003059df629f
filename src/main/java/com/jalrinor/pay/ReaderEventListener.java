package com.jalrinor.pay;

import android.content.Intent;

import com.pos.xssncardreader.ReaderCallback;
import com.pos.xssncardreader.ReaderState;

/**
 * Reader callbacks. Events become app broadcasts, and swipe retries go through app.handler.
 */
final class ReaderEventListener implements ReaderCallback {
   final MyApplication app;

   ReaderEventListener(MyApplication myApplication) {
      this.app = myApplication;
   }

   @Override
   public final void onPrepared() {
      // Plugging in resets the swipe counter to 1. A swipe starts only if swiping is switched on.
      this.app.swipeCount = 1;
      this.app.sendBroadcast(new Intent("com.jalrinor.pay.ACTION_PLUGGED"));
      if(this.app.swipeOn) {
         this.app.handler.sendEmptyMessage(0);
      }

   }

   @Override
   public final void onError(int errno, String msg) {
      // Below retryCount a failure is retried through the handler, which increments swipeCount. At
      // the limit ACTION_TIMEOUT is sent and the swipe count is reset. Example: retryCount 3 gives
      // failures at 1 and 2 a retry, and a failure at 3 stops.
      if(this.app.swipeCount < this.app.retryCount) {
         if(this.app.swipeOn) {
            this.app.handler.sendEmptyMessage(0);
         }
      } else {
         this.app.sendBroadcast(new Intent("com.jalrinor.pay.ACTION_TIMEOUT"));
         MyApplication.resetSwipeCount(this.app);
      }
   }

   @Override
   public final void onStateChange(ReaderState state) {
      StringBuilder tip = new StringBuilder();
      if(state == ReaderState.STATE_IDLE) {
         tip.append("刷卡器空闲中");
      } else if(state == ReaderState.STATE_PROCESSING) {
         tip.append("请输入...");
      }

      // Idle shows no tip. States other than idle and processing show an empty tip.
      if(state != ReaderState.STATE_IDLE) {
         PosConfig.getInstance();
         PosConfig.showTip(MyApplication.instance, tip.toString());
      }

   }

   @Override
   public final void onGetComplete(final String cardNo, final String expiry) {
      // Data is stored before ACTION_DATA is sent, so receivers read the new values.
      PosConfig.getInstance().setCardDataExpiry(cardNo, expiry);
      app.vibrator.vibrate(250L);
      app.sendBroadcast(new Intent("com.jalrinor.pay.ACTION_DATA"));
   }

   @Override
   public final void onGetFields(String ksn, String track2, String encData, String pan, String expiry) {
      // The second argument is ksn followed by track2, and track2 is passed again on its own. This callback
      // neither vibrates nor broadcasts.
      PosConfig.getInstance().setData("34", ksn + track2, encData, track2, pan, expiry, "");
   }

   @Override
   public final void onUnprepared() {
      // Unplugging also resets the counter to 1.
      this.app.swipeCount = 1;
      this.app.sendBroadcast(new Intent("com.jalrinor.pay.ACTION_UNPLUGGED"));
   }

   @Override
   public final void onTimeout() {
      if(this.app.swipeCount < this.app.retryCount) {
         if(this.app.swipeOn) {
            this.app.handler.sendEmptyMessage(0);
         }
      } else {
         this.app.sendBroadcast(new Intent("com.jalrinor.pay.ACTION_TIMEOUT"));
         MyApplication.resetSwipeCount(this.app);
      }
   }
}
