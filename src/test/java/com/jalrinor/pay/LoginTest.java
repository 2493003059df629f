/*
 * Robolectric tests of LoginActivity and the ManagerActivity menu. setUp syncs keys and plugs the
 * seed reader into the app, so cards can be swiped through SwiperStandIn. bind writes the phone's
 * binding with saveRealKsn; that binding decides whether a swipe is sent and whether menu items
 * open. Login goes either by a swipe of the bound card or by find mode. In find mode the first
 * find_back click opens the mobile and password fields, and a later click submits them. The menu
 * test clicks grid positions and reads the next started intent, or the toast or dialog that
 * refuses the item.
 */
package com.jalrinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pos.xssncardreader.ReaderState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Fixtures;
import stubs.Gateway;
import stubs.SwiperStandIn;

/** Log in by swiping the bound card or with mobile and password; the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * An IMEI other than Phone.IMEI; binding the merchant to it makes this phone a mismatch.
     */
    private static final String OTHER_IMEI = "358240059999990";

    private MyApplication app;
    private PosConfig config;

    @Before
    public void setUp() {
        app = Phone.start();
        config = PosConfig.getInstance();
        assertEquals(1, config.syncKeys()); // as the launch screen does
        // The seed reader is plugged in for every test; idle lets the app handle the plug before
        // any screen opens.
        SwiperStandIn.plug(app, Fixtures.TERMINALS[0]);
        Phone.idle();
    }

    @Test
    public void swipeOfTheBoundCardLogsIn() {
        // Binding to this phone's IMEI is what lets the swipe be sent.
        bind(Phone.IMEI);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        swipe(Fixtures.CARDS[0]);
        // the pact texts are due: RegisterTask syncs them first, LoginHandler then opens the menu
        assertEquals(ManagerActivity.class.getName(), Phone.awaitStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(config.posPactLoaded);
        // custStatus 2 is the certified state, set by the login.
        assertEquals(2, config.custStatus);
    }

    @Test
    public void mobileLoginOpensTheMenuWithNoticeHintFeeChannelAndItems() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.find_back).performClick();
        // The first find_back click only switches to the mobile and password panel, level_b.
        assertEquals(View.VISIBLE, login.findViewById(R.id.level_b).getVisibility());
        // A 10-digit account and then a wrong password are refused with distinct toasts before the
        // right pair logs in.
        findMode(login, "1380000000", Gateway.SEED_PASSWORD);
        assertEquals("帐号输入错误", ShadowToast.getTextOfLatestToast());
        findMode(login, Gateway.SEED_MOBILE, "12345");
        assertEquals("密码输入错误", ShadowToast.getTextOfLatestToast());
        findMode(login, Gateway.SEED_MOBILE, Gateway.SEED_PASSWORD);
        ManagerActivity menu = Robolectric.buildActivity(ManagerActivity.class, Phone.awaitStarted(login)).setup().get();
        assertTrue(config.isPhoneBound()); // a swipe login may follow

        assertTrue(config.posPact.startsWith("公告"));
        // The pact text synced at login is shown as the menu's notice dialog.
        assertEquals(config.posPact, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("温馨提示:实名认证已通过", menu.noteView.getText().toString());
        assertTrue(menu.feeNoteView.getText().toString().startsWith("当前收款通道:T+0"));
        int[] icons = {R.drawable.recharger, R.drawable.cinquiry, R.drawable.withdrawal, R.drawable.setpwd,
            R.drawable.real_name, R.drawable.checkrecord, R.drawable.use_help, R.drawable.inquiry, R.drawable.card2card};
        int[] titles = {R.string.charge_mgr, R.string.userinq_mgr, R.string.withdrawal_mgr, R.string.changeinfo,
            R.string.real_name_mgr, R.string.records_title_timechooser, R.string.help, R.string.flight_ticket_book,
            R.string.hotel_book};
        // Nine grid items, matched by position: icons by the drawable's resource id, titles by
        // their string resources.
        assertEquals(icons.length, menu.gridView.getAdapter().getCount());
        for (int i = 0; i < icons.length; i++) {
            View item = menu.gridView.getAdapter().getView(i, null, menu.gridView);
            assertEquals(icons[i], shadowOf(((ImageView) item.findViewById(R.id.grid_icon)).getDrawable())
                    .getCreatedFromResId());
            assertEquals(app.getString(titles[i]), ((TextView) item.findViewById(R.id.grid_title)).getText());
        }
        // the notice comes once per sync
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(ManagerActivity.class).setup();
        // reset clears the recorded dialog, so a second menu that raises none shows the notice is
        // not repeated.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backLeavesFindModeWithOneSwipeReceiverAndAWrongCardIsRefused() {
        bind(Phone.IMEI);
        // The controller is kept so that the activity can be paused and resumed.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.find_back).performClick();
        controller.pause().resume(); // e.g. the screen went off and on
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, login.findViewById(R.id.level_t).getVisibility());
        // After pause and resume there is exactly one LoginReceiver registered for ACTION_DATA, so
        // a swipe is not handled twice.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.jalrinor.pay.ACTION_DATA")).stream()
                .filter(r -> r instanceof LoginReceiver).count());

        swipe(Fixtures.CARDS[2]); // bound to nobody: its RspMsg, and swiping goes on
        assertTrue(ShadowToast.showedToast("该卡未绑定商户"));
        // The reader stays in STATE_PROCESSING, still waiting for a card.
        assertEquals(ReaderState.STATE_PROCESSING, app.cardReader.getState());
    }

    @Test
    public void mismatchedPhoneIsAskedToChangeItsBinding() {
        bind(OTHER_IMEI); // bound here to another phone: the swipe is not sent
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        swipe(Fixtures.CARDS[0]);
        confirmChangeBinding(login);

        Gateway.start().merchantByMobile(Gateway.SEED_MOBILE).imei = OTHER_IMEI; // the gateway's view
        login.findViewById(R.id.find_back).performClick();
        findMode(login, Gateway.SEED_MOBILE, Gateway.SEED_PASSWORD);
        confirmChangeBinding(login);
    }

    @Test
    public void swipeTimeoutDialogRestartsSwiping() throws Exception {
        // A 20 ms swipe window makes the reader time out almost at once.
        Phone.swipeWindow(app, 20);
        Robolectric.buildActivity(LoginActivity.class).setup();
        long end = System.currentTimeMillis() + 5000; // the window and two retries run out
        // Polls until the timeout dialog appears or 5 s pass, idling so posted callbacks run.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            Phone.idle();
        }
        // The long window is restored before the retry, so the restarted swipe does not time out
        // during the checks.
        Phone.swipeWindow(app, 30000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.swipe_out), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(ReaderState.STATE_PROCESSING, app.cardReader.getState());
    }

    @Test
    public void menuItemsAreGatedByBindingCertificationAndStorage() {
        ManagerActivity menu = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        // Without a binding, item 0 opens nothing and asks for a cardless login first.
        assertNull(click(menu, 0));
        assertEquals("系统数据被清空,请先用无卡登录!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        bind(Phone.IMEI);
        // Bound but not certified: item 2 asks for the ID upload instead.
        assertNull(click(menu, 2));
        assertEquals("上传身份证,进行实名认证", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Item 4, real-name, also needs mounted storage.
        assertNull(click(menu, 4));
        assertEquals("无SD卡,不能进行实名认证.", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 7; i < 9; i++) {
            // The toast record is cleared so each pass checks its own toast from items 7 and 8.
            ShadowToast.reset();
            assertNull(click(menu, i));
            assertEquals("即将开通...", ShadowToast.getTextOfLatestToast());
        }

        config.custStatus = 2; // certified
        // Once certified, positions 0 to 6 open these screens in this order.
        Class<?>[] screens = {CreditRechargerActivity.class, BalanceCheckActivity.class, CashWithdrawalActivity.class,
            ChangeInfoActivity.class, IDPhotoActivity.class, DateChooserActivity.class, HelpActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), click(menu, i).getComponent().getClassName());
        }
    }

    /** The phone bound to the seed merchant's reader, as registration or a change of phone leaves it. */
    private void bind(String imei) {
        // This stores the merchant id, the seed reader's KSN and the given IMEI, the record that a
        // swipe's phone is checked against.
        config.saveRealKsn(app, Gateway.SEED_CUST_ID, Fixtures.TERMINALS[0].ksn, imei);
    }

    private void swipe(Fixtures.Card card) {
        // The card is fed to the app's reader; idle lets the app handle the swipe and its reply.
        SwiperStandIn.swipe(app.cardReader, card);
        Phone.idle();
    }

    private static void findMode(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.reg_account_number)).setText(mobile);
        ((EditText) login.findViewById(R.id.reg_serial)).setText(password);
        login.findViewById(R.id.find_back).performClick();
        Phone.idle();
    }

    private static void confirmChangeBinding(LoginActivity login) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手机终端和商户不一致,需进行换绑手机终端", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(MerChangeBlindPhoneActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent click(ManagerActivity menu, int position) {
        // Clicked with no view; the position and the id are the same index.
        menu.gridView.performItemClick(null, position, position);
        return shadowOf(menu).getNextStartedActivity();
    }
}
