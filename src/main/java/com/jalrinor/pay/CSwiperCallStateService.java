/*
 * Registers a CallStateListener with the telephony service in onCreate and unregisters the same
 * instance in onDestroy; onBind returns null, so the service can only be started, not bound.
 */
package com.jalrinor.pay;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 监听来电: 由CALL_STATE意图启动, 来电时CallStateListener广播INCOMING_CALL。
 */
public class CSwiperCallStateService extends Service {

	private CallStateListener listener;

	@Override
	public void onCreate() {
		super.onCreate();
		listener = new CallStateListener(this);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Stopping updates needs the very listener object that was registered, which is why it is
		// kept in a field.
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	final void log(String msg) {
		Log.i("CSwiperCallState", msg);
	}
}
