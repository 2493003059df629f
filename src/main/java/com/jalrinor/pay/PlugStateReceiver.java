/*
 * Reacts to the app's ACTION_PLUGGED and ACTION_UNPLUGGED broadcasts by switching the given
 * BaseActivity's card indicator between the indicator and indicator_off drawables. Any other
 * action leaves the indicator unchanged.
 */
package com.jalrinor.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlugStateReceiver extends BroadcastReceiver
{
    final BaseActivity activity;
    
    PlugStateReceiver(final BaseActivity baseActivity) {
        super();
        this.activity = baseActivity;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("com.jalrinor.pay.ACTION_PLUGGED")) {
            this.activity.cardIndicator.setImageResource(R.drawable.indicator);
            return;
        }
        if (intent.getAction().equals("com.jalrinor.pay.ACTION_UNPLUGGED")) {
            this.activity.cardIndicator.setImageResource(R.drawable.indicator_off);
        }
    }
}
