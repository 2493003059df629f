/*
 * Runs one of two server calls for RegisterSmsActivity, chosen by the activity's sent flag. While
 * sent is false it requests an SMS verification code, and once sent is true it submits the
 * registration. The flag is read in the constructor to pick the progress message, and again in
 * doInBackground and onPostExecute, so it must not change while a task runs. The background call
 * stores the reply map in result, and the UI thread reads it.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

final class RegisterSmsTask extends AsyncTask<Map, Integer, Object> {
   final RegisterSmsActivity activity;
   Map result;
   ProgressDialog progressDialog = null;

   public RegisterSmsTask(RegisterSmsActivity registerSmsActivity, Context context) {
      this.activity = registerSmsActivity;
      this.progressDialog = new ProgressDialog(context);
      ProgressDialog dialog;
      if(!registerSmsActivity.sent) {
         dialog = this.progressDialog;
         dialog.setMessage("正在获取验证码，请稍候...");
      } else {
         dialog = this.progressDialog;
         dialog.setMessage(context.getString(R.string.signup_load_reg));
      }

   }

   protected final Object doInBackground(Map... params) {
      if(!this.activity.sent) {
         this.result = PosConfig.getInstance().getServiceApi().requestSmsCode_FixNo(params[0]);
      } else {
         this.result = PosConfig.getInstance().getServiceApi().register(params[0]);
      }

      return null;
   }

   protected final void onPostExecute(Object o) {
      this.progressDialog.dismiss();
      if(this.result != null && !this.result.isEmpty() && this.result.size() != 0) {
         PosConfig.getInstance();
         if(PosConfig.isSuccess((String)this.result.get("RspCod"))) {
            if(!this.activity.sent) {
               Toast.makeText(this.activity, "获取验证码成功", 0).show();
               // A successful code request starts a 120 second countdown: the button is disabled
               // and the activity's handler gets message 0 to begin ticking.
               this.activity.countdown = 120;
               this.activity.getVerificodeButton.setEnabled(false);
               this.activity.handler.sendEmptyMessage(0);
            } else {
               Toast.makeText(this.activity, "注册成功", 0).show();
               // Registration stores cust_id with status 0 in PosConfig and saves the KSN and
               // device IMEI with it. It also writes the id and the status, as text, to
               // preferences under custIdKey and custStatusKey.
               PosConfig.getInstance().custId = (String)this.result.get("cust_id");
               PosConfig.getInstance().custStatus = 0;
               PosConfig.getInstance().saveRealKsn(MyApplication.getInstance().getApplicationContext(), PosConfig.getInstance().custId, PosConfig.getInstance().ksn, PosConfig.getInstance().deviceImei);
               PosConfig.getInstance();
               PosConfig.savePref(MyApplication.getInstance().getApplicationContext(), PosConfig.getInstance().custIdKey, PosConfig.getInstance().custId);
               PosConfig.getInstance();
               PosConfig.savePref(MyApplication.getInstance().getApplicationContext(), PosConfig.getInstance().custStatusKey, String.valueOf(PosConfig.getInstance().custStatus));
               // defaultFeeType and canSetFee change only when their keys are present. Non-numeric text
               // makes Integer.valueOf throw NumberFormatException. feeTypeText is always
               // overwritten, with null if its key is absent.
               if(this.result.get("def_fee_type_tft") != null) {
                  PosConfig.getInstance().defaultFeeType = Integer.valueOf((String)this.result.get("def_fee_type_tft"));
               }

               PosConfig.getInstance().feeTypeText = (String)this.result.get("def_fee_type_tft_str");
               if(this.result.get("can_set_fee") != null) {
                  PosConfig.getInstance().canSetFee = Integer.valueOf((String)this.result.get("can_set_fee"));
               }

               // setResult(-1) is RESULT_OK, which tells the starting activity that registration
               // finished.
               this.activity.setResult(-1);
               this.activity.finish();
            }
         } else {
            // A failed RspCod shows the server's RspMsg. This task leaves sent unchanged, so the
            // next run repeats the same step.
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
