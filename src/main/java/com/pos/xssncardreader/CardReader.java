package com.pos.xssncardreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import java.util.Timer;

/**
 * Driver of the audio-jack card swiper. Plug state comes from ACTION_HEADSET_PLUG, swipe data and
 * errors from the hardware (onRawData/onReaderError), KSN and encryption from {@link #device}.
 * Events are posted to {@link ReaderHandler}, which calls the callback on the main thread.
 */
public final class CardReader {

    /** What the reader behind the jack answers. */
    public interface Device {
        /** The reader's KSN. */
        String readKsn();

        /** Clear card data encrypted with the key of ksn; null when ksn is not this reader's. */
        String encrypt(String ksn, String clear);
    }

    /** Set by whatever wires the hardware; null means no reader answers. */
    public static volatile Device device;

    final ReaderCallback callback;
    final ReaderHandler handler;
    // set by parseData: the card number (PAN) and its expiry YYMM
    String cardNo;
    String expiry;

    long swipeTimeoutMs = 30000;

    private volatile boolean connected;
    private volatile ReaderState state = ReaderState.STATE_IDLE;
    private Timer timer;

    public CardReader(Context context, ReaderCallback callback) {
        this.callback = callback;
        // created before the receiver, which may be called during registerReceiver
        this.handler = new ReaderHandler(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        Intent sticky = context.getApplicationContext().registerReceiver(new PlugReceiver(), filter);
        // the initial state, without a PREPARED message
        connected = sticky != null && isReader(sticky);
    }

    public boolean isConnected() {
        return connected;
    }

    public ReaderState getState() {
        return state;
    }

    /** Starts a swipe window; only when connected and idle. */
    public void startSwipe() {
        if (!connected || state != ReaderState.STATE_IDLE) {
            return;
        }
        state = ReaderState.STATE_PROCESSING;
        post(1, ReaderStatus.STARTED);
        synchronized (this) {
            timer = new Timer("xssn-swipe-timer", true);
            timer.schedule(new ReaderTimerTask(this), swipeTimeoutMs);
        }
    }

    public void stop() {
        closeReader();
        post(1, ReaderStatus.STOPPED);
    }

    /** Ends the swipe window: no timeout, idle. */
    void closeReader() {
        cancelTimer();
        state = ReaderState.STATE_IDLE;
    }

    /** After a complete read or a timeout: idle, so the next swipe can start. */
    void release() {
        closeReader();
    }

    /** A raw track record from the hardware; ignored when not swiping. */
    public void onRawData(String raw) {
        if (state == ReaderState.STATE_PROCESSING) {
            post(0, raw);
        }
    }

    /** An error reported by the hardware; a swipe in progress ends with it. */
    public void onReaderError(ReaderError e) {
        if (state == ReaderState.STATE_PROCESSING) {
            closeReader();
        }
        post(2, e);
    }

    /**
     * Parses ";PAN=YYMM..." (end sentinel optional) into cardNo and expiry. False and no
     * change when malformed.
     */
    boolean parseData(String raw) {
        if (raw == null) {
            return false;
        }
        String s = raw.trim();
        if (s.startsWith(";")) {
            s = s.substring(1);
        }
        if (s.endsWith("?")) {
            s = s.substring(0, s.length() - 1);
        }
        int sep = s.indexOf('=');
        // track 2 holds at most 37 characters between the sentinels
        if (sep < 0 || s.length() > 37) {
            return false;
        }
        String cardNo = s.substring(0, sep);
        String rest = s.substring(sep + 1);
        if (cardNo.length() < 13 || cardNo.length() > 19 || !digits(cardNo)
                || rest.length() < 4 || !digits(rest)) {
            return false;
        }
        this.cardNo = cardNo;
        expiry = rest.substring(0, 4);
        return true;
    }

    /** The reader's KSN; null when no reader is connected. */
    public String getKsn() {
        Device d = device;
        if (d == null || !connected) {
            return null;
        }
        return d.readKsn();
    }

    /**
     * Encrypts pan=expiry with the key of ksn (the reader's own when null) and hands the fields to
     * callback.onGetFields before returning true.
     */
    public boolean encryptData(String ksn, String pan, String expiry) {
        Device d = device;
        if (d == null || !connected) {
            return false;
        }
        if (ksn == null) {
            ksn = d.readKsn();
        }
        if (ksn == null) {
            return false;
        }
        String enc = d.encrypt(ksn, pan + "=" + expiry);
        if (enc == null) {
            return false;
        }
        if (callback != null) {
            callback.onGetFields(ksn, "", enc, pan, expiry);
        }
        return true;
    }

    private synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // a timeout already posted belongs to the window being closed
        handler.removeMessages(3);
    }

    private void post(int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    private static boolean isReader(Intent intent) {
        return intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1;
    }

    private static boolean digits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /** Headset plug: a plug with a microphone line is a reader. Posts only changes. */
    private final class PlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the sticky intent at registration is read by the constructor instead
            if (isInitialStickyBroadcast()) {
                return;
            }
            boolean plugged = isReader(intent);
            if (plugged == connected) {
                return;
            }
            connected = plugged;
            if (plugged) {
                post(1, ReaderStatus.PREPARED);
            } else {
                closeReader();
                post(1, ReaderStatus.UNPREPARED);
            }
        }
    }
}
