/*
 * Keeps the card_c and card_x radio buttons of a ValidateActivity mutually exclusive and shows or
 * hides two layouts with them. Checking card_c unchecks the other, hides both layouts and calls
 * ValidateActivity.access$900. Checking the other button unchecks card_c and shows the layouts.
 * Until cardCChecked is true, every change also sends empty message 0 to the activity's handler.
 */
package com.jalrinor.pay;

import android.widget.CompoundButton;

final class CheckChangeListener
    implements android.widget.CompoundButton.OnCheckedChangeListener
{
    final ValidateActivity activity;

    CheckChangeListener(ValidateActivity validateactivity)
    {
        activity = validateactivity;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // The message is sent before the button is inspected, so unchecking events send it as
        // well.
        if(!activity.cardCChecked)
            activity.handler.sendEmptyMessage(0);
        if(compoundbutton.getId() == R.id.card_c)
        {
            // Events with flag false change nothing beyond the message above.
            if(flag)
            {
                activity.cardXRadio.setChecked(false);
                activity.layout1.setVisibility(8);
                activity.layout2.setVisibility(8);
                ValidateActivity.access$900(activity);
            }
        } else
        if(flag)
        {
            activity.cardCRadio.setChecked(false);
            activity.layout1.setVisibility(0);
            activity.layout2.setVisibility(0);
            return;
        }
    }
}
