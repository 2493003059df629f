/*
 * Reacts to broadcasts for a ResetPwdActivity. The data action puts the masked PAN into the
 * account text and enables the commit button. The timeout action shows a non-cancellable dialog
 * whose button resets the application state through ResetPwdOkListener.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ResetPwdReceiver extends BroadcastReceiver
{
    final ResetPwdActivity activity;

    ResetPwdReceiver(ResetPwdActivity resetpwdactivity)
    {
        activity = resetpwdactivity;
    }

    public final void onReceive(Context context, Intent intent)
    {
        // An intent whose action is null throws here.
        if(intent.getAction().equals("com.jalrinor.pay.ACTION_DATA"))
        {
            activity.accountText.setText(PosConfig.getInstance().maskedPan);
            activity.commitButton.setEnabled(true);
        } else
        if("com.jalrinor.pay.ACTION_TIMEOUT".equals(intent.getAction()))
        {
            (new AlertDialog.Builder(context)).setTitle("\u63d0\u793a").setIcon(R.drawable.tip).setMessage(R.string.swipe_out).setCancelable(false).setPositiveButton("\u786e\u5b9a", new ResetPwdOkListener(this)).show();
            return;
        }
    }
}
