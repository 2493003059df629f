/*
 * Clears a ValidateActivity's card fields so a card can be read again. It shows the waiting image
 * in place of the reswipe button, empties the account and date fields and restores the account
 * hint. It also blanks cardNo and resets the application state.
 */
package com.jalrinor.pay;

import android.view.View;

final class ReswipeClickListener
    implements android.view.View.OnClickListener
{
    final ValidateActivity activity;

    ReswipeClickListener(ValidateActivity validateactivity)
    {
        activity = validateactivity;
    }

    public final void onClick(View view)
    {
        activity.reswipeButton.setVisibility(View.GONE);
        activity.viewIdImage.setVisibility(View.VISIBLE);
        activity.accountNumberInput.setText(null);
        activity.accountNumberInput.setHint(R.string.hint1_reg);
        activity.validDateInput.setText(null);
        activity.cardNo = "";
        MyApplication.getInstance().reset();
    }
}
