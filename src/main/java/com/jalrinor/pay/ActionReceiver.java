/*
 * Updates a ValidateActivity's screen in response to the app's own broadcast actions, dispatching
 * on the intent's action string. The data action copies the masked PAN and track2 from the
 * PosConfig singleton into the activity's fields. The unplugged action shows a dialog that is
 * built once and kept on the activity for reuse, and the plugged action dismisses that dialog. The
 * timeout and waits actions swap which of the reswipe button and the ID image is visible.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class ActionReceiver extends BroadcastReceiver
{
    final ValidateActivity activity;

    ActionReceiver(ValidateActivity validateactivity)
    {
        activity = validateactivity;
    }

    public final void onReceive(Context context, Intent intent)
    {
        // An intent whose action is null throws here, before any later check is reached.
        if(intent.getAction().equals("com.jalrinor.pay.ACTION_DATA"))
        {
            // The values come from the PosConfig singleton, not from intent extras, so they must
            // already be stored there when this broadcast arrives.
            activity.cardNo = PosConfig.getInstance().maskedPan;
            activity.accountNumberInput.setText(PosConfig.getInstance().maskedPan);
            // The valid-date input is filled from track2.
            activity.validDateInput.setText(PosConfig.getInstance().track2);
            activity.reswipeButton.setVisibility(View.VISIBLE);
            activity.viewIdImage.setVisibility(View.GONE);
        } else
        if(intent.getAction().equals("com.jalrinor.pay.ACTION_UNPLUGGED"))
        {
            // The dialog is created only on the first unplug and kept in activity.dialog, so
            // repeated unplug broadcasts reuse one dialog instead of stacking new ones.
            if(activity.dialog == null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("\u5237\u5361\u5668\u88ab\u62d4\u51fa\uff0c\u8bf7\u63d2\u5165\u5237\u5361\u5668\u7ee7\u7eed\u767b\u8bb0").setPositiveButton("\u786e\u5b9a", new UnpluggedOkListener(this));
                activity.dialog = builder.create();
            }
            activity.dialog.show();
        } else
        if("com.jalrinor.pay.ACTION_PLUGGED".equals(intent.getAction()))
        {
            if(activity.dialog != null && activity.dialog.isShowing())
                activity.dialog.dismiss();
            // This return ends handling. The data and unplugged branches instead fall through to
            // the timeout and waits checks, which cannot match the same action.
            return;
        }
        if("com.jalrinor.pay.ACTION_TIMEOUT".equals(intent.getAction()))
        {
            activity.reswipeButton.setVisibility(View.VISIBLE);
            activity.viewIdImage.setVisibility(View.GONE);
            return;
        }
        if("com.jalrinor.pay.ACTION_WAITS".equals(intent.getAction()))
        {
            activity.reswipeButton.setVisibility(View.GONE);
            activity.viewIdImage.setVisibility(View.VISIBLE);
            return;
        }
    }
}
