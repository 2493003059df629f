/*
 * Dialog button handler whose onClick is empty, so a click has only the effect the dialog itself
 * gives its button.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener
{
    final BaseActivity activity;
    
    IgnoreClickListener(final BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
