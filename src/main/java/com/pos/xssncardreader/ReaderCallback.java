package com.pos.xssncardreader;

/**
 * ReaderHandler calls these methods on its handler thread. It never calls onGetFields.
 */
public interface ReaderCallback {
	public void onPrepared();
	public void onUnprepared();
	public void onStateChange(ReaderState state);
	public void onGetComplete(String track, String pan);
	public void onError(int errno, String msg);
	public void onTimeout();
	public void onGetFields(String posserial,String sessionId,String bid,String ksn,String pseudoRandomKey);
	}
