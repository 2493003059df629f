/*
 * Sends a password change request in the background behind a progress dialog. The dialog's message
 * is set in the constructor, it is shown in onPreExecute and dismissed in onPostExecute.
 * doInBackground stores the modifyPwd_P reply in result for onPostExecute to read.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class ModifyPwdTask extends AsyncTask<Map, Integer, Object> {
   final ModifyPwdActivity activity;
   Map result;
   ProgressDialog progressDialog = null;

   public ModifyPwdTask(ModifyPwdActivity modifyPwdActivity, Context context) {
      this.activity = modifyPwdActivity;
      this.progressDialog = new ProgressDialog(context);
      this.progressDialog.setMessage(context.getString(R.string.moding_modifypwd));
   }

   protected final Object doInBackground(Map... params) {
      this.result = PosConfig.getInstance().getServiceApi().modifyPwd_P(params[0]);
      return null;
   }

   protected final void onPostExecute(Object o) {
      this.progressDialog.dismiss();
      // A null or empty reply gets the network error toast. A RspCod that fails isSuccess shows
      // the server's RspMsg, and success stores the returned cust_id and closes the activity.
      if(this.result != null && !this.result.isEmpty() && this.result.size() != 0) {
         PosConfig.getInstance();
         if(PosConfig.isSuccess((String)this.result.get("RspCod"))) {
            PosConfig.getInstance().custId = (String)this.result.get("cust_id");
            Toast.makeText(this.activity, R.string.success_modifypwd, 0).show();
            this.activity.finish();
         } else {
            Toast.makeText(this.activity, (CharSequence)this.result.get("RspMsg"), 0).show();
         }
      } else {
         Toast.makeText(this.activity, R.string.newwork_wrong, 0).show();
      }
   }

   protected final void onPreExecute() {
      super.onPreExecute();
      this.progressDialog.show();
   }
}
