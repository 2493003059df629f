/*
 * Dialog button handler that opens MerChangeBlindPhoneActivity, building the Intent from the
 * BaseActivity's context field and starting it from that activity.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenBlindPhoneClickListener implements DialogInterface.OnClickListener
{
    final BaseActivity activity;
    
    OpenBlindPhoneClickListener(final BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.startActivity(new Intent(this.activity.context, MerChangeBlindPhoneActivity.class));
    }
}
