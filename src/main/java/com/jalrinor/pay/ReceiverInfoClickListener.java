/*
 * Dialog button handler that starts ReceiverInfoActivity and, in the same click, puts
 * Card2CardActivity into password mode by setting its passwordMode flag and showing its password
 * frame. Both changes are made before the started screen appears.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

final class ReceiverInfoClickListener implements DialogInterface.OnClickListener
{
    final Card2CardActivity activity;
    
    ReceiverInfoClickListener(final Card2CardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.startActivity(new Intent(this.activity, ReceiverInfoActivity.class));
        this.activity.passwordMode = true;
        this.activity.passwordFrame.setVisibility(View.VISIBLE);
    }
}
