// Stand-in for the swiper hardware behind the audio jack (not part of the app, not an audio
// simulator): it plugs a Fixtures terminal in, unplugs it and swipes Fixtures cards.
package stubs;

import android.content.Context;
import android.content.Intent;

import com.pos.xssncardreader.CardReader;
import com.pos.xssncardreader.ReaderError;

@SuppressWarnings("deprecation") // sticky broadcasts, as the system sends the plug state
public final class SwiperStandIn {

    private SwiperStandIn() {
    }

    /** Plugs in terminal t: the reader answers t.ksn and encrypts with t's key. */
    public static void plug(Context ctx, final Fixtures.Terminal t) {
        CardReader.device = new CardReader.Device() {
            @Override
            public String readKsn() {
                return t.ksn;
            }

            @Override
            public String encrypt(String ksn, String clear) {
                return ksn != null && ksn.startsWith(t.ksn) ? Fixtures.encryptTrack(t.keyHex, clear) : null;
            }
        };
        ctx.sendStickyBroadcast(plugIntent(1));
    }

    /** Pulls the reader out: the device is cleared at once, the driver hears it on the next idle. */
    public static void unplug(Context ctx) {
        CardReader.device = null;
        ctx.sendStickyBroadcast(plugIntent(0));
    }

    /** A good swipe of card. */
    public static void swipe(CardReader reader, Fixtures.Card card) {
        reader.onRawData(card.track2());
    }

    /** A swipe that hands the driver raw as it is (bad data). */
    public static void swipeRaw(CardReader reader, String raw) {
        reader.onRawData(raw);
    }

    /** A swipe the hardware itself rejects (too slow, too fast...). */
    public static void fail(CardReader reader, ReaderError e) {
        reader.onReaderError(e);
    }

    private static Intent plugIntent(int state) {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.putExtra("state", state);
        intent.putExtra("microphone", state);
        intent.putExtra("name", "xss reader");
        return intent;
    }
}
