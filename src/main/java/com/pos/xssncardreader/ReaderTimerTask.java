/*
 * When run, sends a message with what 3 to the reader's handler, which treats it as a swipe
 * timeout.
 */
package com.pos.xssncardreader;

import android.os.Message;

import java.util.TimerTask;

final class ReaderTimerTask extends TimerTask {

    final CardReader reader;

    ReaderTimerTask(CardReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        Message msg = Message.obtain();
        // timeout message
        msg.what = 3;
        reader.handler.sendMessage(msg);
    }

}
