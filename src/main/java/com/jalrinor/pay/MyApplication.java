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
	int swipeState = 0;
	
	private int ksnLength = 16;
	private int minLength = 12;

	private ReaderEventListener readerListener;
	Handler handler = new SwipeTimeoutHandler(this);

	public final void setSwipe(boolean onoff) {
		swipeOn = onoff;

		String temp = "setSwipe:onoff:" + onoff + ":ksnver:" + ksnValid
				+ ":exitswipe:" + cardReader.isConnected();

		if (cardReader != null) {
			temp = "setSwipe1111:" + cardReader.getState();
		}

		swipeState = 1;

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

	public final boolean encryptData(String clearText, String maskedPAN,
			String maskedExpiryDate) {
		String temp = "EncryData:" + clearText + ":" + maskedPAN + ":"
				+ maskedExpiryDate;
		if (cardReader == null) {
			return false;
		} else {
			return (cardReader.encryptData(clearText, maskedPAN, maskedExpiryDate));
		}
	}

	int retryCount = 3;

	public final boolean isKsnValid() {
		return ksnValid;
	}

	String ksnPrefix = "";
	String ksnValue = "";

	public final String getKsn() {
		return ksnValue;
	}

	/** At the retry limit the swipe counter starts again, as plugging in does. */
	static void resetReader(MyApplication app) {
		app.swipeState = 1;
	}

	/** The gateway has accepted the reader's KSN. */
	static void resetKsnState(MyApplication app) {
		app.ksnValid = true;
	}

	/** Pending card data has been announced. */
	static void notifyDataReceived(MyApplication app) {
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

		if (callReceiver == null) {
			callReceiver = new IncomingCallReceiver(this, (byte)0);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.jalrinor.pay.INCOMING_CALL");
			registerReceiver(callReceiver, filter);
		}

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		readerListener = new ReaderEventListener(
				this, (byte)0);
		cardReader = new CardReader(getApplicationContext(), readerListener);

		if (cardReader.isConnected()) {
			String temp = "getKsn:" + cardReader.getState()
					+ ":" + ReaderState.STATE_IDLE + ":"
					+ ksnValid + ":" + swipeOn;
			ksnValid = false;
			if (cardReader.getState() == ReaderState.STATE_IDLE) {
				String ret = cardReader.getKsn();

				temp = "ksn:" + ret;

				String ksn = null;
				
				if (ret != null && !ret.isEmpty() && ret.length() >= ksnLength) {
					ksn = ret.substring(0, ksnLength);
				} else {
					temp = "ksnerr:" + ret;
				}

				ksnValue = ksn;
				
				// an unknown KSN is looked up at the server
				boolean b = PosConfig.getInstance().updateKsnInfoByString(ksn);
				if (b) {
					ksnValid = true;

					b = true;
				} else {
					b = false;
				}

				if (!b) {
					ksnValid = false;

					Map<String, String> data = new LinkedHashMap<String, String>();
					data.put("ver_id", PosConfig.getInstance().productCode);
					data.put("oper_id", PosConfig.getInstance().operatorId);
					data.put("term_ksn", ksn);

					new CardReaderLoginTask(this).execute(data);
				} else {
					ksnValid = true;

					temp = "dfdfdf:getksn0000:" + swipeOn;

					if (swipeOn) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		}
	}

	@Override
	public void onTerminate() {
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
