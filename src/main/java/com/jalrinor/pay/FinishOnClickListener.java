/*
 * Dialog button handler that closes the BaseActivity it was given, after first reporting RESULT_OK
 * to whichever activity started it.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
    final BaseActivity activity;
    
    FinishOnClickListener(final BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
