/*
 * Drives merchant registration through the screens against the Gateway class and SwiperStandIn
 * from stubs, then checks the record Gateway keeps. The first test goes from LoginActivity through
 * RegisterActivity's form and dialogs to RegisterSmsActivity. It builds each screen from the
 * Intent the one before started and hands the OK results back up by hand. The second test fixes
 * one field per submit, so its toasts pin down the order of the form checks.
 */
package com.jalrinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Fixtures;
import stubs.Gateway;
import stubs.SwiperStandIn;

/** Register a merchant from the login screen, with a new reader and card. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Eleven digits starting with 1, as Gateway's isMobile wants, and not the seed merchant's
     * mobile, which Gateway would refuse as already registered (00004).
     */
    private static final String MOBILE = "13900000001";

    private MyApplication app;
    private PosConfig config;

    @Before
    public void setUp() {
        app = Phone.start();
        config = PosConfig.getInstance();
        assertEquals(1, config.syncKeys()); // as the launch screen does
        // Not TERMINALS[0]: the seed merchant is bound to it, and Gateway refuses a code request
        // or a registration from a reader already bound to a merchant.
        SwiperStandIn.plug(app, Fixtures.TERMINALS[1]);
        Phone.idle();
    }

    @Test
    public void registerFromTheLoginScreenOpensTheMenu() {
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginController.get();
        login.findViewById(R.id.create_account).performClick();
        // Robolectric records the started Intent instead of launching it, so the next screen is
        // built from it here.
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        loginController.pause();
        ActivityController<RegisterActivity> regController =
                Robolectric.buildActivity(RegisterActivity.class, toRegister).setup();
        RegisterActivity reg = regController.get();

        // CARDS[2] is bound to no merchant; Gateway answers a registration with an already bound
        // card with 00004.
        SwiperStandIn.swipe(app.cardReader, Fixtures.CARDS[2]);
        Phone.idle();
        assertEquals(Fixtures.CARDS[2].pan, reg.accountText.getText().toString());
        reg.agreementBox.performClick();
        assertTrue(reg.findViewById(R.id.choose_bankid).isEnabled());

        // the agreement: the texts are synced first, then shown
        reg.findViewById(R.id.agree).performClick();
        Activity agree = Robolectric.buildActivity(AgreeActivity.class, Phone.awaitStarted(reg)).setup().get();
        // The prefix check shows regPact holds the agreement text that Gateway's 569821 reply
        // hands out.
        assertEquals(config.regPact, ((TextView) agree.findViewById(R.id.content)).getText().toString());
        assertTrue(config.regPact.startsWith("商户注册协议"));

        // the bank-branch dialog: bank, province (not a city: the city field opens), city, branch
        reg.serialText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The touch above opened the bank-branch dialog; indices 3 and 4 must be 中国建设银行 and 河北省,
        // as the joined text asserted below shows.
        reg.bankSpinner.setSelection(3);
        reg.provinceSpinner.setSelection(4);
        Phone.idle();
        assertTrue(reg.cityInput.isEnabled());
        reg.cityInput.setText("石家庄市");
        reg.branchInput.setText("中山路支行");
        // OK closes the dialog and writes bank, province, city and branch, joined without
        // separators, into serialText.
        reg.bankInfoButton.performClick();
        assertFalse(reg.dialog.isShowing());
        assertEquals("中国建设银行河北省石家庄市中山路支行", reg.serialText.getText().toString());

        reg.firstPwdText.setText("87654321");
        ((EditText) reg.findViewById(R.id.second_pwd_reg)).setText("87654321");
        reg.usernameText.setText("Pam 李四!"); // the symbol goes, letters and spaces stay
        reg.idNumberText.setText("110101199203034567");
        reg.phoneText.setText(MOBILE);
        ((EditText) reg.findViewById(R.id.reg_term_id)).setText(Fixtures.TERMINALS[1].ksn);
        reg.findViewById(R.id.choose_bankid).performClick();
        clickOk();
        Intent toSms = shadowOf(reg).getNextStartedActivity();
        regController.pause();

        // the SMS code is requested on open, with its 120 s countdown; a rotation keeps the first step's values
        RegisterSmsActivity sms = Phone.rotated(Robolectric.buildActivity(RegisterSmsActivity.class, toSms).setup().get());
        Phone.idle();
        // Gateway's code request stores a six-digit code as pending for this mobile and also in
        // lastSms.
        assertTrue(ShadowToast.showedToast("获取验证码成功"));
        assertFalse(sms.getVerificodeButton.isEnabled());
        ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS); // about 120 s
        assertTrue(sms.getVerificodeButton.isEnabled());

        sms.nextButton.performClick();
        clickOk();
        assertTrue(ShadowToast.showedToast("验证码为空"));
        // The code Gateway stored; other six digits get 02006 from Gateway, and anything that is
        // not six digits gets 99992.
        sms.verificodeEdit.setText(Gateway.start().lastSmsCode(MOBILE));
        sms.nextButton.performClick();
        clickOk();
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());

        Gateway.Merchant m = Gateway.start().merchantByMobile(MOBILE);
        assertEquals(Fixtures.CARDS[2].pan, m.cardNo);
        assertEquals("中国建设银行河北省石家庄市中山路支行", m.bankCode);
        // Gateway accepts only fee type 1 or 7, and its Merchant class calls 7 T+0.
        assertEquals("7", m.feeType);
        assertEquals("Pam 李四", m.name);
        assertEquals(CryptoHelper.md5("87654321" + Gateway.OPER_KEY), m.loginPasswd); // as a login sends it
        // The cust_id comes from Gateway's reply; with only the seed merchant stored, Gateway
        // assigns 1000000001 + 1 = 1000000002.
        assertEquals(m.custId, config.custId);
        assertTrue(config.isPhoneBound());

        // Results go back by hand: register then finishes with OK too, and login answers that by
        // starting ManagerActivity.
        shadowOf(reg).receiveResult(toSms, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
        assertEquals(ManagerActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Expected order of the checks: password match, password length, card number, bank, name, ID,
     * mobile, reader serial, card encryption.
     */
    @Test
    public void formChecksStopAtTheFirstFault() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.agreementBox.performClick();
        EditText second = reg.findViewById(R.id.second_pwd_reg);
        EditText sn = reg.findViewById(R.id.reg_term_id);
        // The second field is still empty, so the mismatch is reported before the length.
        reg.firstPwdText.setText("8765432");
        click(reg, "两次密码不匹配02");
        second.setText("8765432");
        click(reg, "登陆密码为8位数字03");
        reg.firstPwdText.setText("87654321");
        second.setText("87654321");
        click(reg, "银行卡号格式错误01");
        SwiperStandIn.swipe(app.cardReader, Fixtures.CARDS[2]);
        Phone.idle();
        click(reg, "开户行格式错误01");
        reg.serialText.setText("中国建设银行北京市中山路支行");
        click(reg, "姓名格式错误01");
        reg.usernameText.setText("李四");
        click(reg, "身份证格式错误01");
        reg.idNumberText.setText("110101199203034567");
        reg.phoneText.setText("1390000000");
        click(reg, "手机号码格式错误01");
        reg.phoneText.setText(MOBILE);
        // Fifteen characters, one short of a Fixtures KSN.
        sn.setText("600010002000300");
        click(reg, "终端序列号格式错误");
        sn.setText(Fixtures.TERMINALS[0].ksn); // not the plugged reader's: it cannot encrypt the card
        click(reg, "加密数据出错");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Clearing first makes a submit that shows no toast fail here, instead of matching an earlier
     * toast.
     */
    private static void click(RegisterActivity reg, String toast) {
        ShadowToast.reset();
        reg.findViewById(R.id.choose_bankid).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * With no dialog shown, getButton throws and the test fails.
     */
    private static void clickOk() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }
}
