/*
 * Verifies the card reader's KSN with the server in the background, then acts on the reply on the
 * UI thread. doInBackground stores the verifyKsn response in result, and onPostExecute reads it. A
 * RspCod of 00000 marks the KSN valid and updates PosConfig's KSN info. It then broadcasts
 * ACTION_DATA if data is pending, or otherwise asks the handler for a swipe if swiping is on. Any
 * other code only shows a tip.
 */
package com.jalrinor.pay;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.Map;

final class CardReaderLoginTask extends AsyncTask<Map, Integer, Object> {
   final MyApplication app;
   Map result;

   public CardReaderLoginTask(MyApplication myApplication) {
      this.app = myApplication;
   }

   protected final Object doInBackground(Map... params) {
      this.result = PosConfig.getInstance().getServiceApi().verifyKsn(params[0]);
      return null;
   }

   protected final void onPostExecute(Object o) {
      if(this.result != null && !this.result.isEmpty() && this.result.size() != 0) {
         if(((String)this.result.get("RspCod")).equalsIgnoreCase("00000")) {
            MyApplication.markKsnValid(this.app);
            // acceptedKsn takes the KSN that the server has just accepted.
            this.app.acceptedKsn = this.app.ksnValue;
            PosConfig.getInstance().updateKsnInfo(this.result);
            if(this.app.dataPending) {
               MyApplication.clearDataPending(this.app);
               this.app.sendBroadcast(new Intent("com.jalrinor.pay.ACTION_DATA"));
            } else if(this.app.swipeOn) {
               this.app.handler.sendEmptyMessage(0);
            }
         } else {
            PosConfig.getInstance();
            PosConfig.showTip(MyApplication.instance, "刷卡器验证失败2");
         }
      } else {
         PosConfig.getInstance();
         PosConfig.showTip(MyApplication.instance, "刷卡器验证失败");
         // Only a missing or empty reply saves the KSN to ksnList. A rejected code shows its tip
         // and saves nothing.
         PosConfig.getInstance().ksnList.saveKsn(this.app.ksnValue);
      }

   }

   protected final void onPreExecute() {
      super.onPreExecute();
   }
}
