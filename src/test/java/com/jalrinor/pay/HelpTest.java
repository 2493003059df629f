/*
 * Robolectric tests of the help screen and the screens and dialogs its items open. setUp logs in
 * through BalanceTest.login, which syncs the help texts and merchant details, and then builds
 * HelpActivity. Items are clicked by view id. open replays the recorded intent to build the target
 * screen, while dialog reads the alert a click raises and dismisses it.
 */
package com.jalrinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Fixtures;
import stubs.Gateway;
import stubs.SwiperStandIn;

/** The help screen and what it opens, logged in (texts synced at login). */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Kept so that the reader can be plugged into it and its onCreate run again.
     */
    private MyApplication app;
    private HelpActivity help;

    @Before
    public void setUp() throws Exception {
        app = Phone.start();
        BalanceTest.login();
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
    }

    /** Clicks a help item and opens the screen it starts. */
    private Activity open(int id) {
        help.findViewById(id).performClick();
        // Started intents are only recorded, so the target class is read back from the intent and
        // built with that same intent, letting its extras reach the new screen.
        Intent intent = shadowOf(help).getNextStartedActivity();
        // getIntentClass gives an untyped class; the cast lets buildActivity return an Activity.
        @SuppressWarnings("unchecked")
        Class<Activity> screen = (Class<Activity>) shadowOf(intent).getIntentClass();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String info(Activity screen) {
        return ((TextView) screen.findViewById(R.id.help_info)).getText().toString();
    }

    /** Clicks a help item and returns the dialog's message, closing the dialog. */
    private String dialog(int id) {
        help.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The positive button closes the dialog; idle lets the dismissal run before the check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(!dialog.isShowing());
        return message;
    }

    @Test
    public void helpOpensGuidesTextsMerchantDetailsAndDialogs() {
        assertEquals(6, ((Gallery) open(R.id.pos).findViewById(R.id.tips)).getAdapter().getCount());
        // The verify guide is rotated before it is read, so its gallery is checked after the
        // activity is recreated.
        assertEquals(3, ((Gallery) Phone.rotated(open(R.id.verify)).findViewById(R.id.tips)).getAdapter().getCount());
        assertTrue(info(open(R.id.problem)).startsWith("帮助:插入刷卡器"));
        assertTrue(info(open(R.id.gonggao)).startsWith("公告:系统运行正常"));

        Activity details = open(R.id.qrymerxxinfo);
        // The merchant details arrive in the background, so the text is read only after idle.
        Phone.idle();
        assertTrue(info(details).startsWith("商户编号:" + Gateway.SEED_CUST_ID + "\n商户名称:张三"));
        details.findViewById(R.id.back).performClick();
        assertTrue(details.isFinishing());

        assertEquals("商户收款NPOS_T_V1.0_1", dialog(R.id.getver));
        help.findViewById(R.id.back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void terminalIdDialogTellsTheReaderAndItsCheck() {
        // No reader is plugged in yet, so the dialog reports none.
        assertEquals("未插入刷卡器", dialog(R.id.querytermid));
        SwiperStandIn.plug(app, Fixtures.TERMINALS[0]);
        app.onCreate(); // the app starts with the reader in: its KSN is read and checked then
        Phone.idle();
        // After the check the app runs at start, the dialog shows the KSN, then CRLF, then the
        // status.
        assertEquals("终端号:" + Fixtures.TERMINALS[0].ksn + "\r\n状态:认证正常", dialog(R.id.querytermid));
    }
}
