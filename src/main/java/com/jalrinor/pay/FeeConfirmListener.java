/*
 * Submits a RegisterSmsActivity's registration when the dialog button is clicked, provided a
 * verification code was entered. It marks the activity as sent and builds an ordered request map
 * from PosConfig and the activity's fields. It then runs a RegisterSmsTask with that map.
 * Cancelling the dialog does nothing.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

final class FeeConfirmListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
    final RegisterSmsActivity activity;

    FeeConfirmListener(RegisterSmsActivity registersmsactivity)
    {
        activity = registersmsactivity;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // An empty code gets a toast, sends no request and leaves sent unchanged.
        if(activity.verificodeEdit.getText().toString() != null && activity.verificodeEdit.getText().toString().length() > 0)
        {
            // sent is set before the task runs, so it stays true whatever the request's outcome.
            activity.sent = true;
            Map map = new LinkedHashMap();
            // Map keys are inserted in this order, and the LinkedHashMap keeps that order for
            // whatever iterates the request.
            map.put("ver_id", PosConfig.getInstance().productCode);
            map.put("oper_id", PosConfig.getInstance().operatorId);
            map.put("term_ksn", PosConfig.getInstance().ksn);
            map.put("card_no", PosConfig.getInstance().maskedPan);
            map.put("bank_code", activity.bankCode);
            map.put("encry_type", PosConfig.getInstance().feeCode);
            map.put("enc_tracks", PosConfig.getInstance().cardData);
            map.put("cust_name", activity.custName);
            map.put("cert_type", PosConfig.getInstance().defaultCode);
            map.put("cert_no", activity.certNo);
            map.put("mobile", activity.phoneEdit.getText().toString());
            map.put("verif_code", activity.verificodeEdit.getText().toString());
            // The password field is CryptoHelper.encrypt applied to the string form of loginPasswd
            // followed by operKey.
            map.put("login_passwd", CryptoHelper.encrypt((new StringBuilder(String.valueOf(activity.loginPasswd))).append(PosConfig.getInstance().operKey).toString()));
            map.put("imei", PosConfig.getInstance().deviceImei);
            // feeType is sent as its string form.
            map.put("fee_type", String.valueOf(activity.feeType));
            (new RegisterSmsTask(activity, activity)).execute(new Map[] {
                map
            });
        } else
        {
            Toast.makeText(activity, "\u9a8c\u8bc1\u7801\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
        }
    }
}
