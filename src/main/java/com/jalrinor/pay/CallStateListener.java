package com.jalrinor.pay;

import android.content.Intent;
import android.telephony.PhoneStateListener;

final class CallStateListener extends PhoneStateListener
{
    final CSwiperCallStateService service;
    
    private CallStateListener(final CSwiperCallStateService service) {
        super();
        this.service = service;
    }
    
    CallStateListener(final CSwiperCallStateService service, final byte b) {
        this(service);
    }
    
    @Override
    public final void onCallStateChanged(final int n, final String s) {
        // 1 is TelephonyManager.CALL_STATE_RINGING
        if (n == 1) {
            this.service.log("Incoming CALL!!!");
            this.service.sendBroadcast(new Intent("com.jalrinor.pay.INCOMING_CALL"));
        }
    }
}
