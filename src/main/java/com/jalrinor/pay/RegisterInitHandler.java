/*
 * Acts on the result message of RegisterActivity's initial data load, and dismisses the progress
 * dialog on every path. A what of -1 or -2 shows its own toast, finishes the activity and calls
 * the application's onTerminate. Any other value opens AgreeActivity.
 */
package com.jalrinor.pay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class RegisterInitHandler extends Handler {
   final RegisterActivity activity;

   RegisterInitHandler(RegisterActivity registerActivity) {
      this.activity = registerActivity;
   }

   public final void handleMessage(Message msg) {
      this.activity.progressDialog.dismiss();
      if(msg.what == -1) {
         this.activity.progressDialog.dismiss();
         Toast.makeText(this.activity, "获取初始数据失败，将退出注册", 0).show();
         this.activity.finish();
         MyApplication.getInstance().onTerminate();
      } else if(msg.what == -2) {
         this.activity.progressDialog.dismiss();
         Toast.makeText(this.activity, "请退出程序设置wifi或cmnet网络", 0).show();
         this.activity.finish();
         MyApplication.getInstance().onTerminate();
      } else {
         this.activity.progressDialog.dismiss();
         Intent intent = new Intent(this.activity, AgreeActivity.class);
         this.activity.startActivity(intent);
      }

   }
}
