/*
 * When the ACTION_DATA broadcast arrives, this receiver updates the Card2CardActivity it was built
 * with. It shows the card-detected box, hides the notation text and fills the card field with the
 * masked PAN held by the shared PosConfig singleton.
 */
package com.jalrinor.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class DataReceiver extends BroadcastReceiver
{
    final Card2CardActivity activity;
    
    DataReceiver(final Card2CardActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("com.jalrinor.pay.ACTION_DATA")) {
            this.activity.cardDetectBox.setVisibility(View.VISIBLE);
            this.activity.notationText.setVisibility(View.GONE);
            this.activity.cardText.setText(PosConfig.getInstance().maskedPan);
        }
    }
}
