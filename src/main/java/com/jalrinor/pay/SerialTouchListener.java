/*
 * Opens BanksActivity for a result with request code 1 when the view it is attached to is touched.
 * It passes cardtype "0" or "1" according to which radio button is checked, and no extra if
 * neither is.
 */
package com.jalrinor.pay;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class SerialTouchListener
    implements android.view.View.OnTouchListener
{
    final ValidateActivity activity;

    SerialTouchListener(ValidateActivity validateactivity)
    {
        activity = validateactivity;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            Intent intent = new Intent(activity, BanksActivity.class);
            if(activity.cardCRadio.isChecked())
                intent.putExtra("cardtype", "0");
            else
            if(activity.cardXRadio.isChecked())
                intent.putExtra("cardtype", "1");
            activity.startActivityForResult(intent, 1);
        }
        // Only ACTION_DOWN starts the activity, so a gesture launches it once, and returning false
        // leaves the touch for the view's own handling.
        return false;
    }
}
