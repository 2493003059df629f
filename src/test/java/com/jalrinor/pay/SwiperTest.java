/*
 * Tests the application's card reader handling through SwiperStandIn. It covers the plug state on
 * a screen's indicator, a swipe reaching PosConfig, a bad record retried, and empty swipe windows
 * ending in a time-out. It also covers the start-up KSN check against Gateway and its cached pass,
 * a reader Gateway does not know, and an incoming call stopping the reader. setUp starts the app
 * afresh for each test.
 */
package com.jalrinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.pos.xssncardreader.CardReader;
import com.pos.xssncardreader.ReaderState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Fixtures;
import stubs.SwiperStandIn;

/** The swiper: plug state on screen, swipes with retries and time-out, the KSN check, calls. */
@RunWith(RobolectricTestRunner.class)
public class SwiperTest {

    private MyApplication app;

    @Before
    public void setUp() {
        app = Phone.start();
    }

    @Test
    public void plugShowsOnScreenAndSwipeHandsTheCardToTheApp() {
        ChangeInfoActivity screen = Robolectric.buildActivity(ChangeInfoActivity.class).setup().get();
        SwiperStandIn.plug(app, Fixtures.TERMINALS[0]);
        Phone.idle();
        // The indicator is checked by the resource its drawable was created from.
        assertEquals(R.drawable.indicator, shadowOf(screen.cardIndicator.getDrawable()).getCreatedFromResId());

        app.setSwipe(true);
        Phone.idle();
        assertEquals(ReaderState.STATE_PROCESSING, app.cardReader.getState());
        Fixtures.Card card = Fixtures.CARDS[0];
        SwiperStandIn.swipe(app.cardReader, card);
        Phone.idle();
        // A parsed swipe is sent as ACTION_DATA and fills PosConfig, and this card's pan and
        // expiry come back unchanged.
        assertTrue(Phone.broadcast(app, "com.jalrinor.pay.ACTION_DATA"));
        assertEquals(card.pan, PosConfig.getInstance().maskedPan);
        assertEquals(card.expiry, PosConfig.getInstance().expiryDate);

        SwiperStandIn.unplug(app);
        Phone.idle();
        assertEquals(R.drawable.indicator_off, shadowOf(screen.cardIndicator.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void swipesRetryThenTimeOut() throws Exception {
        SwiperStandIn.plug(app, Fixtures.TERMINALS[0]);
        Phone.idle();
        // a record that does not parse is retried
        app.setSwipe(true);
        Phone.idle();
        SwiperStandIn.swipeRaw(app.cardReader, ";not-a-card?");
        Phone.idle();
        // A record that does not parse sends no ACTION_DATA; the reader keeps processing, and
        // swipeCount shows the second attempt.
        assertFalse(Phone.broadcast(app, "com.jalrinor.pay.ACTION_DATA"));
        assertEquals(ReaderState.STATE_PROCESSING, app.cardReader.getState());
        assertEquals(2, app.swipeCount);

        // the third window that passes without a card gives up
        app.cardReader.stop();
        Phone.swipeWindow(app, 50);
        app.setSwipe(true);
        // The loop waits at most 40 rounds of 60 ms, about 2.4 s, for the time-out broadcast.
        for (int i = 0; i < 40 && !Phone.broadcast(app, "com.jalrinor.pay.ACTION_TIMEOUT"); i++) {
            Thread.sleep(60);
            Phone.idle();
        }
        assertTrue(Phone.broadcast(app, "com.jalrinor.pay.ACTION_TIMEOUT"));
        assertEquals(ReaderState.STATE_IDLE, app.cardReader.getState());
        assertEquals(1, app.swipeCount);
    }

    @Test
    public void startUpChecksTheReadersKsnWithTheGatewayAndCachesIt() {
        String ksn = Fixtures.TERMINALS[0].ksn;
        SwiperStandIn.plug(app, Fixtures.TERMINALS[0]);
        Phone.idle();
        app.onCreate();
        // onCreate does not wait for the check, so the KSN is not valid until the queued reply has
        // been handled.
        assertFalse(app.isKsnValid());
        Phone.idle();
        // Gateway accepts a KSN that starts with a Fixtures terminal's KSN and answers with that
        // terminal's KSN as cid.
        assertTrue(app.isKsnValid());
        assertEquals(ksn, app.acceptedKsn);

        // within a day the cached KSN passes without asking the gateway
        PosConfig.getInstance().saveKsnList(app);
        app.onCreate();
        assertTrue(app.isKsnValid());
    }

    @Test
    public void unknownReaderIsRejected() {
        CardReader.device = new CardReader.Device() {
            @Override
            public String readKsn() {
                // This KSN starts with no Fixtures terminal's KSN, so Gateway answers it with
                // 01001.
                return "6999999999999999";
            }

            @Override
            public String encrypt(String ksn, String clear) {
                return null;
            }
        };
        // Announces a plugged headset with a microphone; because the broadcast is sticky, it also
        // reaches receivers registered after it was sent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        app.onCreate();
        Phone.idle();
        assertFalse(app.isKsnValid());
        // The rejection toast uses a custom view, so its text is read from skboxtiptext.
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.skboxtiptext);
        assertEquals("刷卡器验证失败2", tip.getText().toString());
    }

    @Test
    public void incomingCallStopsTheReader() {
        // The application started this service during start-up, and the test creates the service
        // from that Intent because Robolectric does not run started services itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        Robolectric.buildService(CSwiperCallStateService.class, started).create();
        SwiperStandIn.plug(app, Fixtures.TERMINALS[0]);
        Phone.idle();
        app.setSwipe(true);
        Phone.idle();
        assertEquals(ReaderState.STATE_PROCESSING, app.cardReader.getState());

        // Robolectric's telephony shadow reports the ringing state to registered listeners.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Phone.idle();
        assertEquals(ReaderState.STATE_IDLE, app.cardReader.getState());
    }
}
