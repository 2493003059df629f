/*
 * Turns the ringing phone state into an app-wide INCOMING_CALL broadcast, sent through the
 * CSwiperCallStateService that created this listener, so other components hear of a call without
 * watching telephony themselves.
 */
package com.jalrinor.pay;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener
{
    final CSwiperCallStateService service;
    
    CallStateListener(final CSwiperCallStateService service) {
        super();
        this.service = service;
    }
    
    @Override
    public final void onCallStateChanged(final int state, final String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            this.service.log("Incoming CALL!!!");
            this.service.sendBroadcast(new Intent("com.jalrinor.pay.INCOMING_CALL"));
        }
    }
}
