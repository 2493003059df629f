/*
 * Drives the countdown on the verification code button. Each message decrements countdown, shows
 * the seconds left and schedules the next message one second later. At zero the button gets its
 * retry text and is enabled again.
 */
package com.jalrinor.pay;

import android.os.Handler;
import android.os.Message;

final class SmsCountdownHandler extends Handler {
   final RegisterSmsActivity activity;

   SmsCountdownHandler(RegisterSmsActivity registerSmsActivity) {
      this.activity = registerSmsActivity;
   }

   public final void handleMessage(Message msg) {
      if(this.activity.countdown > 0) {
         this.activity.countdown-=1;
         this.activity.getVerificodeButton.setText((new StringBuilder("(")).append(this.activity.countdown).append("秒后)重新获取").toString());
         this.sendEmptyMessageDelayed(0, 1000L);
      } else {
         this.activity.getVerificodeButton.setText("重新获取验证码");
         this.activity.getVerificodeButton.setEnabled(true);
      }

   }
}
