package com.jalrinor.pay;

import android.content.DialogInterface;

/**
 * Empty dialog click handler: pressing the button runs no app code, and the stored activity is not
 * used in this class.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener
{
    final BaseActivity activity;
    
    NoOpClickListener(final BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
