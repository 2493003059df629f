/*
 * Receives card reader events: readiness, state changes, completed reads, numbered errors,
 * timeouts and raw field data.
 */
package com.pos.xssncardreader;

public interface ReaderCallback {
	public void onPrepared();
	public void onUnprepared();
	public void onStateChange(ReaderState state);
	public void onGetComplete(String cardNo, String expiry);
	public void onError(int errno, String msg);
	public void onTimeout();
	public void onGetFields(String ksn,String track2,String encData,String pan,String expiry);
	}
