/*
 * Tests the merchant info screens under Robolectric. setUp starts a fresh phone and plugs the
 * reader; each test sets the stub merchant's status, then logs in and moves through the menu and
 * merchant management to ViewInfoActivity. For a change, it opens ModifyInfoActivity and fills in
 * the bank-branch dialog and the remaining fields. It then confirms and checks both the screen and
 * the gateway's merchant record, which the submit writes to. The static helpers each build on the
 * screen the previous one returned.
 */
package com.jalrinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Fixtures;
import stubs.Gateway;
import stubs.SwiperStandIn;

/** View the merchant's info and modify it (swipe, bank-branch dialog, name/ID by status). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The branch text the dialog is expected to write into serialInput after the selections and
     * typing done in modify.
     */
    private static final String BRANCH = "中国建设银行河北省石家庄市中山路支行";
    private MyApplication app;
    /**
     * The seed merchant's gateway record: tests set its status before login and read back the
     * fields the modify submit writes.
     */
    private Gateway.Merchant merchant;

    @Before
    public void setUp() {
        app = Phone.start();
        merchant = Gateway.start().merchantByMobile(Gateway.SEED_MOBILE);
        SwiperStandIn.plug(app, Fixtures.TERMINALS[0]);
        Phone.idle();
    }

    /** Logs in as the seed merchant in LoginActivity's find mode on a fresh phone; the screen is then paused. */
    static LoginActivity login() {
        // Clears the saved login so the phone counts as never logged in, and Phone.logIn runs the
        // full find-mode login.
        PosConfig config = PosConfig.getInstance();
        config.custId = "";
        config.realKsn = "";
        config.bindImei = "";
        ActivityController<LoginActivity> controller = Phone.logIn();
        // Pausing the login screen matches the state it is in once the next screen covers it.
        controller.pause();
        return controller.get();
    }

    static ManagerActivity menu() {
        return open(login(), ManagerActivity.class);
    }

    /** Logs in, then menu -> merchant management. */
    static ChangeInfoActivity changeInfo() {
        ManagerActivity manager = menu();
        // Grid item 3 of the menu opens merchant management.
        manager.gridView.performItemClick(null, 3, 3);
        return open(manager, ChangeInfoActivity.class);
    }

    /** Clicks button on from and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        return open(from, screen);
    }

    /** Opens the screen that from starts (the login's pact sync runs on its own thread first). */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Waits for the started intent, since a screen started after login appears only once a
        // background thread finishes.
        Intent next = Phone.awaitStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        // Runs the work the new screen posted during setup, before the test reads its fields.
        Phone.idle();
        return opened;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Confirms the newest alert dialog and runs the work its click posted.
     */
    static void clickOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    private ViewInfoActivity viewInfo(int status) {
        // The status is set before login, so the info screen reads the new value from the gateway.
        merchant.status = status;
        return open(changeInfo(), R.id.viewinfo, ViewInfoActivity.class);
    }

    private ModifyInfoActivity modify(ViewInfoActivity info) {
        ModifyInfoActivity modify = open(info, R.id.change, ModifyInfoActivity.class);
        // bank-branch dialog: bank, a province (the city field opens), city, branch
        modify.serialInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Spinner positions pick a bank and a province; picking a province enables the city field
        // once the looper runs.
        modify.bankSpinner.setSelection(3);
        modify.provinceSpinner.setSelection(4);
        Phone.idle();
        assertTrue(modify.cityInput.isEnabled());
        modify.cityInput.setText("石家庄市");
        modify.branchInput.setText("中山路支行");
        // Confirming the dialog closes it and joins the choices into the branch text in
        // serialInput.
        modify.bankInfoButton.performClick();
        assertFalse(modify.dialog.isShowing());
        return modify;
    }

    private void swipe(Fixtures.Card card) {
        SwiperStandIn.swipe(app.cardReader, card);
        Phone.idle();
    }

    @Test
    public void infoIsShownAndModifiedWithSwipeBankNameAndId() {
        ViewInfoActivity info = viewInfo(0);
        assertEquals("张三", text(info, R.id.name));
        assertEquals(Fixtures.CARDS[0].pan, text(info, R.id.bank_no));
        assertEquals("工商银行北京朝阳支行", text(info, R.id.bank));
        assertEquals("110101199001011234", text(info, R.id.card_no));
        assertEquals(Gateway.SEED_MOBILE, text(info, R.id.mobile));
        assertEquals("上传身份证,进行实名认证", text(info, R.id.status));

        ModifyInfoActivity modify = modify(info);
        // A swipe fills the account field with the swiped card's number.
        swipe(Fixtures.CARDS[2]);
        assertEquals(Fixtures.CARDS[2].pan, modify.accountInput.getText().toString());
        assertEquals(BRANCH, modify.serialInput.getText().toString());
        modify.usernameInput.setText("李四");
        // The ID number is typed with a lowercase final letter and arrives uppercase in the
        // merchant record.
        modify.idNumberInput.setText("11010119920303456x");
        modify.changeButton.performClick();
        // The change asks for confirmation, and its OK sends the update and finishes the screen.
        clickOk();
        assertTrue(modify.isFinishing());
        assertEquals(Fixtures.CARDS[2].pan, merchant.cardNo);
        assertEquals(BRANCH, merchant.bankCode);
        assertEquals("李四", merchant.name);
        assertEquals("11010119920303456X", merchant.certNo);
    }

    @Test
    public void statusDecidesWhatMayChange() {
        // Status 2 shows the passed text and hides the change button entirely.
        ViewInfoActivity certified = viewInfo(2);
        assertEquals("实名认证已通过", text(certified, R.id.status));
        assertEquals(View.GONE, certified.findViewById(R.id.change).getVisibility());

        // ID passed, card failed: card and bank only (564110); reswipe clears the card, not the bank
        ViewInfoActivity info = viewInfo(1);
        assertEquals("身份证验证已通过但银行卡验证未通过", text(info, R.id.status));
        ModifyInfoActivity modify = modify(info);
        // Both layouts are hidden, leaving only the card and bank fields to fill in.
        assertEquals(View.GONE, modify.findViewById(R.id.layout1).getVisibility());
        assertEquals(View.GONE, modify.findViewById(R.id.layout2).getVisibility());
        swipe(Fixtures.CARDS[0]);
        // Reswipe empties the account field but keeps the branch text the dialog wrote.
        modify.reswipeButton.performClick();
        assertEquals("", modify.accountInput.getText().toString());
        assertEquals(BRANCH, modify.serialInput.getText().toString());
        swipe(Fixtures.CARDS[2]);
        modify.changeButton.performClick();
        clickOk();
        assertTrue(modify.isFinishing());
        assertEquals(Fixtures.CARDS[2].pan, merchant.cardNo);
        // The name is unchanged, since its field is hidden under status 1.
        assertEquals("张三", merchant.name);
    }
}
