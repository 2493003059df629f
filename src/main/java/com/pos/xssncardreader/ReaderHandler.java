package com.pos.xssncardreader;

import android.os.Handler;
import android.os.Message;

/**
 * Runs reader events on this handler's thread. msg.what selects the event: 0 is card data, 1 is a
 * status change, 2 is a swipe error and 3 is a timeout.
 */
final class ReaderHandler extends Handler {

    final CardReader reader;

    ReaderHandler(CardReader reader) {
        this.reader = reader;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // card data read
            case 0: {
                // The reader is closed before parsing, so it is closed whether or not parsing
                // succeeds.
                reader.closeReader();
                String rawXSSN = (String) msg.obj;
                // 拆包
                boolean succ = reader.parseData(rawXSSN);
                // On a parse failure the callback gets errno 2 (as UNRESOLVED), and release() is not called.
                if (!succ) {
                    reader.callback.onError(2, "解析出错");

                } else {
                    // 回调
                    reader.callback.onGetComplete(reader.cardNo, reader.expiry);
                    // release() runs only after onGetComplete has been handed cardNo and expiry.
                    reader.release();
                }
                break;
            }

            // reader status changed
            case 1: {
                ReaderStatus status = (ReaderStatus) msg.obj;
                switch (status) {
                    case PREPARED:
                        reader.callback.onPrepared();
                        break;
                    case UNPREPARED:
                        reader.callback.onUnprepared();
                        break;
                    case STARTED:
                        reader.callback.onStateChange(ReaderState.STATE_PROCESSING);
                        break;
                    case STOPPED:
                        reader.callback.onStateChange(ReaderState.STATE_IDLE);
                        break;
                }
                break;
            }

            // swipe error
            case 2: {
                ReaderError error = (ReaderError) msg.obj;
                // ReaderError values map to errno 0 to 3. Any other value sends no callback. Errno
                // 2 is also used for the parse failure in case 0.
                switch (error) {
                    case TOO_SLOW:
                        reader.callback.onError(0, "刷卡太慢");
                        break;
                    case TOO_FAST:
                        reader.callback.onError(1, "刷卡太快");
                        break;
                    case UNRESOLVED:
                        reader.callback.onError(2, "解析出错");
                        break;
                    case NOKSN:
                        reader.callback.onError(3, "无终端号");
                        break;
                }
                break;
            }

            // swipe timeout
            case 3: {
                // release() runs even when no callback is set.
                reader.release();
                if (reader.callback != null)
                    reader.callback.onTimeout();
                break;
            }
        }
    }

}
