package com.jalrinor.pay;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Vibrator;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyApplication extends Application {
	
	static MyApplication instance = null;

	public static MyApplication getInstance() {
		return instance;
	}

	Vibrator vibrator;
	private IncomingCallReceiver callReceiver;
	public com.pos.xssncardreader.k cardReader = null;
	boolean ksnValid = false;
	boolean readerBusy = false;	
	boolean swipeOn = false;
	int swipeState = 0;
	
	private int ksnLength = 16;
	private int minLength = 12;

	private ReaderListener readerListener;
	Handler handler = new AppHandler(this);

	public final void setSwipe(boolean onoff) {
		swipeOn = onoff;

		String temp = "setSwipe:onoff:" + onoff + ":ksnver:" + ksnValid
				+ ":exitswipe:" + cardReader.c();

		if (cardReader != null) {
			temp = "setSwipe1111:" + cardReader.d();
		}

		swipeState = 1;

		if (onoff) {
			if (cardReader != null && cardReader.c()
					&& cardReader.d() == com.pos.xssncardreader.o.STATE_IDLE) {
				cardReader.e();
			}
		} else {
			if (cardReader != null && cardReader.c()
					&& cardReader.d() != com.pos.xssncardreader.o.STATE_IDLE) {
				cardReader.b();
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
			return (cardReader.a(clearText, maskedPAN, maskedExpiryDate));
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

	public final void reset() {
		AppData.getInstance().clearData();
		setSwipe(true);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		AppData.getInstance().loadData(getApplicationContext());
		((DefaultServiceApi) AppData.getInstance().getServiceApi())
				.initHttpClient();
		AppData.getInstance().getServiceApi().init(
				getApplicationContext());

		Intent intent = new Intent("com.bbpos.cswiper.CALL_STATE");
		startService(intent);

		if (callReceiver == null) {
			callReceiver = new IncomingCallReceiver(this, (byte)0);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.jalrinor.pay.INCOMING_CALL");
			registerReceiver(callReceiver, filter);
		}

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		readerListener = new ReaderListener(
				this, (byte)0);
		cardReader = new com.pos.xssncardreader.k(getApplicationContext(), readerListener);

		if (cardReader.c()) {
			String temp = "getKsn:" + cardReader.d()
					+ ":" + com.pos.xssncardreader.o.STATE_IDLE + ":"
					+ ksnValid + ":" + swipeOn;
			ksnValid = false;
			if (cardReader.d() == com.pos.xssncardreader.o.STATE_IDLE) {
				String ret = cardReader.a();

				temp = "ksn:" + ret;

				String ksn = null;
				
				if (ret != null && !ret.isEmpty() && ret.length() >= ksnLength) {
					ksn = ret.substring(0, ksnLength);
				} else {
					temp = "ksnerr:" + ret;
				}

				ksnValue = ksn;
				
				// an unknown KSN is looked up at the server
				boolean b = AppData.getInstance().updateKsnInfoByString(ksn);
				if (b) {
					ksnValid = true;

					b = true;
				} else {
					b = false;
				}

				if (!b) {
					ksnValid = false;

					Map<String, String> data = new LinkedHashMap<String, String>();
					data.put("ver_id", AppData.getInstance().verId);
					data.put("oper_id", AppData.getInstance().operId);
					data.put("term_ksn", ksn);

					new KsnQueryTask(this).execute(data);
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
		AppData.getInstance().saveKsnList(getApplicationContext());
		
		if (vibrator != null) {
			vibrator.cancel();
		}

		Intent intent = new Intent("com.bbpos.cswiper.CALL_STATE");
		stopService(intent);

		if (callReceiver != null) {
			unregisterReceiver(callReceiver);
			callReceiver = null;
		}

		super.onTerminate();
	}
}
