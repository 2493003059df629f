/*
 * Checks the password reset done by swiping the merchant's bound card, after logging in as
 * Gateway's seed merchant and opening the reset screen from ModifyPwdActivity. One test swipes the
 * bound card and finds the new password texted to the merchant. The other lets swipes time out,
 * restarts the reader from the dialog and has a foreign card refused.
 */
package com.jalrinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.pos.xssncardreader.ReaderError;
import com.pos.xssncardreader.ReaderState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Fixtures;
import stubs.Gateway;
import stubs.SwiperStandIn;

/** Reset the login password by swiping the merchant's bound card. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {

    private MyApplication app;
    private Gateway.Merchant merchant;
    private ResetPwdActivity reset;

    @Before
    public void setUp() throws InterruptedException {
        app = Phone.start();
        // Gateway's live record, so the assertions see the password Gateway stores after each
        // request.
        merchant = Gateway.start().merchantByMobile(Gateway.SEED_MOBILE);
        PaymentTest.logIn(app);
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        modify.findViewById(R.id.reset_modifypwd).performClick();
        reset = PaymentTest.next(modify, ResetPwdActivity.class);
        // Commit is off before any card has been swiped.
        assertFalse(reset.commitButton.isEnabled());
    }

    @Test
    public void boundCardSwipeResetsThePasswordToOneTextedToTheMerchant() {
        // CARDS[0] is the seed merchant's bound card, which Gateway's 564112 compares with
        // card_no.
        SwiperStandIn.swipe(app.cardReader, Fixtures.CARDS[0]);
        Phone.idle();
        assertEquals(Fixtures.CARDS[0].pan, reset.accountText.getText().toString());
        reset.commitButton.performClick();
        Phone.idle();
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        String texted = Gateway.start().lastSmsCode(Gateway.SEED_MOBILE); // the new password
        // Gateway draws six random digits, stores md5(digits + OPER_KEY) as the password and texts
        // the digits.
        assertEquals(CryptoHelper.md5(texted + Gateway.OPER_KEY), merchant.loginPasswd);
    }

    @Test
    public void timedOutSwipeIsRestartedAndAnotherCardIsRefused() {
        // The loop allows at most five failures, so the test cannot spin forever if no time-out
        // comes.
        for (int i = 0; i < 5 && !Phone.broadcast(app, "com.jalrinor.pay.ACTION_TIMEOUT"); i++) { // retries, then gives up
            SwiperStandIn.fail(app.cardReader, ReaderError.TOO_SLOW);
            Phone.idle();
        }
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("刷卡超时,请重新刷卡", shadowOf(timeout).getMessage().toString());
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // OK on the time-out dialog sets the reader swiping again.
        assertEquals(ReaderState.STATE_PROCESSING, app.cardReader.getState());
        String password = merchant.loginPasswd;
        SwiperStandIn.swipe(app.cardReader, Fixtures.CARDS[1]);
        Phone.idle();
        reset.commitButton.performClick();
        Phone.idle();
        // CARDS[1] is not the merchant's card, so Gateway answers 01004 with this message.
        assertEquals("该卡不是商户绑定的银行卡", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
        assertEquals(password, merchant.loginPasswd);
    }
}
