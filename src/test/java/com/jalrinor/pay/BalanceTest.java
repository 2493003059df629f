/*
 * Robolectric tests of the balance and withdrawal screens, each run as the seed merchant with a
 * fresh phone from Phone.start. Most tests first make one payment through pay so that the T+0
 * account holds money. Views are read only after Phone.idle lets background replies land, and the
 * Gateway's own balance and settlement records are then checked. The static login and pay helpers
 * are shared with other tests. pay reads PosConfig's custId and service API, so it must be called
 * after login.
 */
package com.jalrinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Fixtures;
import stubs.Gateway;

/** Balance and withdrawal, logged in as the seed merchant after a payment. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

    /**
     * Fetched after Phone.start in each setUp; tests change canSetFee and defaultFeeType on it to
     * pick which balance rows show.
     */
    private PosConfig config;

    @Before
    public void setUp() throws Exception {
        // Order matters: the config is read only after Phone.start, and login comes last so every
        // test begins on the main menu.
        Phone.start();
        config = PosConfig.getInstance();
        login();
    }

    /** Logs in with mobile and password through LoginActivity's find mode (keys synced first, as at launch). */
    static void login() {
        // awaitStarted waits for the screen the login screen starts. The check fails unless that
        // screen is ManagerActivity, that is, unless the login was accepted.
        assertEquals(ManagerActivity.class.getName(),
                Phone.awaitStarted(Phone.logIn().get()).getComponent().getClassName());
    }

    /** A payment with the seed card on the seed reader through the app's consume call (slot 16). */
    static void pay(String cents) {
        // Index 0 of both fixture tables is used together: the track below is encrypted under this
        // reader's key and sent with its KSN.
        Fixtures.Card card = Fixtures.CARDS[0];
        Fixtures.Terminal reader = Fixtures.TERMINALS[0];
        Map<String, String> m = new LinkedHashMap<>();
        m.put("cust_id", PosConfig.getInstance().custId);
        m.put("term_ksn", reader.ksn);
        m.put("card_type", "0");
        m.put("card_no", card.pan);
        m.put("enc_tracks", Fixtures.encryptTrack(reader.keyHex, card.pan + "=" + card.expiry));
        m.put("card_passwd", "pw");
        PayService api = PosConfig.getInstance().getServiceApi();
        // Registration is sent only while the Gateway has no record of the card, so later pay
        // calls against the same Gateway skip it.
        if (Gateway.start().card(card.pan) == null) { // registered first (slot 6)
            Map<String, String> reg = new LinkedHashMap<>(m);
            reg.put("bank_code", card.bank);
            reg.put("mobile", Gateway.SEED_MOBILE);
            // The reply is not checked; a failed registration shows up only as a consume reply
            // other than 00000.
            api.validateCard(reg, false);
        }
        // Amounts are cents as a string: "10000" is 100.00 yuan.
        m.put("ord_amt", cents);
        // A code must be present: GatewaySyncTest shows that consume without one is answered 99992
        // before anything is sent.
        m.put("verif_code", "nocode");
        assertEquals("00000", api.consume(m).get("RspCod"));
    }

    @Test
    public void balanceShowsBothAccountsInYuan() throws Exception {
        pay("10000"); // 100.00 yuan, less 0.78% fee, into T+0 (the seed merchant's channel)
        BalanceCheckActivity screen = Robolectric.buildActivity(BalanceCheckActivity.class).setup().get();
        Phone.idle();
        // With both rows shown, each carries its account label. Worked: 10000 cents less 78 cents
        // fee is 9922, shown as ¥99.22, while T+1 stays 0.00.
        assertEquals("结算T+1帐户金额:  ¥0.00元", screen.balanceT1View.getText().toString());
        assertEquals("结算T+0帐户金额:  ¥99.22元", screen.balanceT0View.getText().toString());
    }

    @Test
    public void withoutFeeChoiceBalanceShowsOnlyTheWorkingAccount() throws Exception {
        pay("10000");
        // With canSetFee 0 only one account is shown, picked by defaultFeeType (here still T+0),
        // and its text drops the label.
        config.canSetFee = 0;
        BalanceCheckActivity t0 = Robolectric.buildActivity(BalanceCheckActivity.class).setup().get();
        Phone.idle();
        assertEquals(View.GONE, t0.balanceT1View.getVisibility());
        assertEquals("¥99.22元", t0.balanceT0View.getText().toString());

        config.defaultFeeType = 1;
        // A new activity is built so that its setup reads the changed config.
        BalanceCheckActivity t1 = Robolectric.buildActivity(BalanceCheckActivity.class).setup().get();
        Phone.idle();
        assertEquals(View.GONE, t1.balanceT0View.getVisibility());
        assertEquals("¥0.00元", t1.balanceT1View.getText().toString());
    }

    @Test
    public void withdrawalConfirmedClosesBothScreensAndMovesTheMoney() throws Exception {
        pay("10000");
        CashWithdrawalActivity cash = Robolectric.buildActivity(CashWithdrawalActivity.class).setup().get();
        Phone.idle();
        // This screen formats its label differently from the balance screen, with no spaces after
        // the colon.
        assertEquals("结算T+0帐户金额:¥99.22元", cash.balanceT0Text.getText().toString());
        // The T+1 button stays visible even though that account is empty; zero is caught only on
        // click (see the last test).
        assertEquals(View.VISIBLE, cash.t1Button.getVisibility());
        cash.t0Button.performClick();
        // Robolectric records the started intent without launching it; the intent is replayed by
        // hand below, carrying the amount with its ¥ sign.
        Intent intent = shadowOf(cash).getNextStartedActivity();
        assertEquals("¥99.22", intent.getStringExtra("amount"));

        CreditWithdrawalActivity confirm = Phone.rotated( // amount and fee type kept
                Robolectric.buildActivity(CreditWithdrawalActivity.class, intent).setup().get());
        assertEquals("确定提取¥99.22元", confirm.amountView.getText().toString());
        confirm.findViewById(R.id.submit_btn_wdr).performClick();
        Phone.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Worked: 99.22 is withdrawn and 97.22 arrives, which is the 9722-cent settlement the
        // Gateway records below.
        assertEquals("结算申请已受理,到帐金额97.22元", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // The result is delivered to the balance screen by hand, with the same intent it started;
        // RESULT_OK makes it finish as well.
        shadowOf(cash).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(cash.isFinishing());
        // The whole T+0 balance leaves the account, while the settlement records only the net 9722
        // cents.
        assertEquals(0, Gateway.start().balance(config.custId));
        assertEquals(9722, Gateway.start().settlements().get(0).amt);
    }

    @Test
    public void zeroAmountToastsAndARefusedWithdrawalShowsTheReply() {
        Gateway.start().merchantByMobile(Gateway.SEED_MOBILE).balanceT1 = 50; // under the minimum
        CashWithdrawalActivity cash = Robolectric.buildActivity(CashWithdrawalActivity.class).setup().get();
        Phone.idle();
        // No payment ran, so T+0 is zero: the click only toasts and starts no screen.
        cash.t0Button.performClick();
        assertEquals("结算金额为0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cash).getNextStartedActivity());

        cash.t1Button.performClick();
        Intent intent = shadowOf(cash).getNextStartedActivity();
        CreditWithdrawalActivity confirm = Robolectric.buildActivity(CreditWithdrawalActivity.class, intent).setup().get();
        // The confirm screen opens for the T+1 amount; the refusal comes back as the reply text in
        // a dialog, and no settlement is recorded.
        confirm.findViewById(R.id.submit_btn_wdr).performClick();
        Phone.idle();
        assertEquals("结算金额低于最低限额",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Gateway.start().settlements().isEmpty());
    }
}
