/*
 * Acts as the process-wide singleton that owns the card reader and the swipe switch. onCreate
 * stores the instance, loads PosConfig, initialises the service API, starts the call-state
 * service, registers IncomingCallReceiver, then creates the CardReader. If the reader is connected
 * and idle, its KSN is looked up in PosConfig; a known KSN is marked valid, and an unknown one is
 * sent to CardReaderLoginTask. Activities call setSwipe(true) on resume and setSwipe(false) on
 * pause. onTerminate saves the KSN list, stops the service and unregisters the call receiver.
 */
package com.jalrinor.pay;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Vibrator;

import com.pos.xssncardreader.CardReader;
import com.pos.xssncardreader.ReaderState;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyApplication extends Application {
	
	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	static MyApplication instance = null;

	public static MyApplication getInstance() {
		return instance;
	}

	Vibrator vibrator;
	private IncomingCallReceiver callReceiver;
	public CardReader cardReader = null;
	boolean ksnValid = false;
	boolean dataPending = false;	
	boolean swipeOn = false;
	int swipeCount = 0;
	
	private int ksnLength = 16;
	private int minLength = 12;

	private ReaderEventListener readerListener;
	Handler handler = new SwipeStartHandler(this);

	/**
	 * Records the wanted state and resets swipeCount to 1. A swipe starts only when the reader is
	 * connected and idle, and stops only when it is connected and not idle; turning swiping on
	 * while the reader is busy starts nothing here.
	 */
	public final void setSwipe(boolean onoff) {
		swipeOn = onoff;

		swipeCount = 1;

		if (onoff) {
			if (cardReader != null && cardReader.isConnected()
					&& cardReader.getState() == ReaderState.STATE_IDLE) {
				cardReader.startSwipe();
			}
		} else {
			if (cardReader != null && cardReader.isConnected()
					&& cardReader.getState() != ReaderState.STATE_IDLE) {
				cardReader.stop();
			}
		}
	}

	/**
	 * Returns false when no reader exists; otherwise the reader's own result is returned.
	 */
	public final boolean encryptData(String ksn, String maskedPAN,
			String maskedExpiryDate) {
		if (cardReader == null) {
			return false;
		} else {
			return cardReader.encryptData(ksn, maskedPAN, maskedExpiryDate);
		}
	}

	int retryCount = 3;

	public final boolean isKsnValid() {
		return ksnValid;
	}

	String acceptedKsn = "";
	String ksnValue = "";

	public final String getKsn() {
		return ksnValue;
	}

	/** At the retry limit the swipe counter starts again, as plugging in does. */
	static void resetSwipeCount(MyApplication app) {
		app.swipeCount = 1;
	}

	/** The gateway has accepted the reader's KSN. */
	static void markKsnValid(MyApplication app) {
		app.ksnValid = true;
	}

	/** Pending card data has been announced. */
	static void clearDataPending(MyApplication app) {
		app.dataPending = false;
	}

	public final void reset() {
		PosConfig.getInstance().clearData();
		setSwipe(true);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		PosConfig.getInstance().loadData(getApplicationContext());
		((TransactionClient) PosConfig.getInstance().getServiceApi())
				.initHttpClient();
		PosConfig.getInstance().getServiceApi().init(
				getApplicationContext());

		Intent intent = new Intent("com.bbpos.cswiper.CALL_STATE");
		intent.setPackage(getPackageName());
		startService(intent);

		// The null check keeps the call receiver registered at most once.
		if (callReceiver == null) {
			callReceiver = new IncomingCallReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.jalrinor.pay.INCOMING_CALL");
			registerReceiver(callReceiver, filter);
		}

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		readerListener = new ReaderEventListener(this);
		cardReader = new CardReader(getApplicationContext(), readerListener);

		if (cardReader.isConnected()) {
			ksnValid = false;
			if (cardReader.getState() == ReaderState.STATE_IDLE) {
				String rawKsn = cardReader.getKsn();

				String ksn = null;
				
				// Only the first 16 characters are kept; a null or shorter value leaves ksn null.
				// For example, a 12-character KSN passes null to the lookup and to term_ksn.
				if (rawKsn != null && !rawKsn.isEmpty() && rawKsn.length() >= ksnLength) {
					ksn = rawKsn.substring(0, ksnLength);
				}

				ksnValue = ksn;
				
				// an unknown KSN is looked up at the server
				boolean known = PosConfig.getInstance().updateKsnInfoByString(ksn);
				if (known) {
					ksnValid = true;
				}

				if (!known) {
					ksnValid = false;

					Map<String, String> data = new LinkedHashMap<String, String>();
					data.put("ver_id", PosConfig.getInstance().productCode);
					data.put("oper_id", PosConfig.getInstance().operatorId);
					data.put("term_ksn", ksn);

					// ksnValid stays false on this path; markKsnValid is the hook that sets it to
					// true.
					new CardReaderLoginTask(this).execute(data);
				} else {
					ksnValid = true;

					// Message 0 goes to SwipeStartHandler only if swiping was already switched on.
					if (swipeOn) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		}
	}

	@Override
	public void onTerminate() {
		// The KSN list is saved first, before the service and receivers are torn down.
		PosConfig.getInstance().saveKsnList(getApplicationContext());
		
		if (vibrator != null) {
			vibrator.cancel();
		}

		Intent intent = new Intent("com.bbpos.cswiper.CALL_STATE");
		intent.setPackage(getPackageName());
		stopService(intent);

		if (callReceiver != null) {
			unregisterReceiver(callReceiver);
			callReceiver = null;
		}

		super.onTerminate();
	}
}
