/*
 * Each test opens a screen through ProfileTest helpers, fills its inputs, clicks, and calls
 * Phone.idle() so the request and its callback finish before checking the latest toast, whether
 * the screen is finishing, and the state kept in the Gateway merchant record and in PosConfig.
 * setUp calls Phone.start and Gateway.start before every test and looks up the seed merchant by
 * its mobile.
 */
package com.jalrinor.pay;

import static com.jalrinor.pay.ProfileTest.changeInfo;
import static com.jalrinor.pay.ProfileTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Fixtures;
import stubs.Gateway;

/** Change the login password and the bound phone, search payment cards, change the fee type. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private PosConfig config;
    private Gateway.Merchant merchant;

    @Before
    public void setUp() {
        Phone.start();
        config = PosConfig.getInstance();
        merchant = Gateway.start().merchantByMobile(Gateway.SEED_MOBILE);
    }

    /**
     * Idling after the click lets the request run and its result reach the screen before the
     * caller asserts.
     */
    private static void password(ModifyPwdActivity screen, String old, String now, String again) {
        screen.oldPwdInput.setText(old);
        screen.newPwdInput.setText(now);
        screen.againPwdInput.setText(again);
        screen.commitButton.performClick();
        Phone.idle();
    }

    /**
     * Only the latest toast is returned, so each check has to follow directly after the action it
     * verifies.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordIsChangedAndOnlyTheNewOneIsAccepted() {
        ModifyPwdActivity screen = open(changeInfo(), R.id.changepwd, ModifyPwdActivity.class);
        password(screen, Gateway.SEED_PASSWORD, "87654321", "87654321");
        assertEquals("修改成功", toast());
        assertTrue(screen.isFinishing());
        // The stored login password is the MD5 of the new password followed by OPER_KEY, so the
        // test compares that hash, not the plain text.
        assertEquals(CryptoHelper.md5("87654321" + Gateway.OPER_KEY), merchant.loginPasswd);
    }

    @Test
    public void badPasswordInputAndAWrongOldPasswordAreRefused() {
        ModifyPwdActivity screen = open(changeInfo(), R.id.changepwd, ModifyPwdActivity.class);
        // Three refusals are checked in turn, each by its toast; the final assertion proves the
        // stored hash still belongs to the seed password.
        password(screen, "1234", "87654321", "87654321");
        assertEquals("密码不正确01", toast());
        password(screen, Gateway.SEED_PASSWORD, "87654321", "87654320");
        assertEquals("两次密码不匹配02", toast());
        password(screen, "11112222", "87654321", "87654321");
        assertEquals("原密码错误", toast());
        assertFalse(screen.isFinishing());
        assertEquals(CryptoHelper.md5(Gateway.SEED_PASSWORD + Gateway.OPER_KEY), merchant.loginPasswd);
    }

    @Test
    public void phoneBoundElsewhereIsReboundWithTheTextedCode() {
        merchant.imei = "358240059999990"; // the merchant's old phone
        LoginActivity login = ProfileTest.login();
        ProfileTest.clickOk(); // "手机终端和商户不一致,需进行换绑手机终端"
        MerChangeBlindPhoneActivity screen = open(login, MerChangeBlindPhoneActivity.class);
        screen.phoneInput.setText(Gateway.SEED_MOBILE);
        screen.getCodeButton.performClick();
        Phone.idle();
        assertEquals("获取商户换绑手机终验证码成功", toast());
        // The countdown starts at 119 seconds: after 118 seconds the button is still disabled, and
        // 5 more, 123 in all, pass its end so it is enabled again.
        assertEquals("(119秒后)重新获取", screen.getCodeButton.getText().toString());
        ShadowLooper.idleMainLooper(118, TimeUnit.SECONDS);
        assertFalse(screen.getCodeButton.isEnabled());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(screen.getCodeButton.isEnabled());

        String code = Gateway.start().lastSmsCode(Gateway.SEED_MOBILE);
        // Picks a code sure to differ from the texted one: 111111 when that code is 000000,
        // otherwise 000000.
        screen.verificodeInput.setText(code.equals("000000") ? "111111" : "000000");
        screen.nextButton.performClick();
        Phone.idle();
        assertEquals("短信验证码错误", toast());
        screen.verificodeInput.setText(code);
        screen.nextButton.performClick();
        Phone.idle();
        assertEquals("商户换绑手机终端成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A successful rebind stores this phone's IMEI on the merchant, marks the phone bound in
        // PosConfig and sets realKsn to the first fixture terminal's KSN.
        assertEquals(Phone.IMEI, merchant.imei);
        assertTrue(config.isPhoneBound());
        assertEquals(Fixtures.TERMINALS[0].ksn, config.realKsn);
    }

    /** Seven payment cards of the seed merchant, statuses 0 to 2 in turn. The card network
     * (Fixtures) knows only three cards, so they go straight into the stand-in's state. */
    @SuppressWarnings("unchecked")
    private static void sevenCards() throws ReflectiveOperationException {
        // Reflection reaches Gateway's private cards map so the cards can be added directly.
        Field field = Gateway.class.getDeclaredField("cards");
        field.setAccessible(true);
        Map<String, Gateway.CardReg> cards = (Map<String, Gateway.CardReg>) field.get(Gateway.start());
        for (int i = 0; i < 7; i++) {
            Gateway.CardReg r = new Gateway.CardReg();
            r.pan = "62220000000000000" + i;
            r.custId = Gateway.SEED_CUST_ID;
            // i % 3 gives statuses 0,1,2,0,1,2,0, so the first six cards already cover all three
            // statuses.
            r.status = i % 3;
            cards.put(r.pan, r);
        }
    }

    @Test
    public void cardsAreListedAndLoadMoreAppendsTheLastPage() throws Exception {
        sevenCards();
        SearchCardActivity screen = open(changeInfo(), R.id.serchcard, SearchCardActivity.class);
        // Six per page: the first page shows 6 of the 7 cards and keeps the load-more footer.
        assertEquals(6, screen.adapter.getCount());
        TreeSet<String> statuses = new TreeSet<>();
        for (int i = 0; i < 6; i++) {
            TextView status = screen.adapter.getView(i, null, screen.listView).findViewById(R.id.card_status);
            statuses.add(status.getText().toString().replace("支付卡消费状态:", ""));
        }
        // The TreeSet drops repeats and sorts, so the comparison holds whatever order the list
        // uses.
        assertEquals("[卡已登记且交易成功, 卡登记但交易失败, 该卡未做过任何交易]", statuses.toString());

        assertEquals(1, screen.listView.getFooterViewsCount());
        screen.loadMoreButton.performClick();
        Phone.idle();
        // Page 2 adds the one remaining card, after which hasMore is false and the footer is
        // removed.
        assertEquals(7, screen.adapter.getCount());
        assertFalse(screen.hasMore);
        assertEquals(0, screen.listView.getFooterViewsCount());
    }

    @Test
    public void reopenedCardSearchStartsAtTheFirstPageAndNoCardsCloseIt() throws Exception {
        sevenCards();
        ChangeInfoActivity info = changeInfo();
        open(info, R.id.serchcard, SearchCardActivity.class).loadMoreButton.performClick();
        Phone.idle();
        // The page counter is a static field, so this checks that a reopened screen starts again
        // at page one with a full page and more to load.
        SearchCardActivity again = open(info, R.id.serchcard, SearchCardActivity.class);
        assertEquals(6, again.adapter.getCount());
        assertTrue(again.hasMore);

        Gateway.start().reset(); // no card registered
        // With no cards the screen finishes at once and toasts that nothing matched.
        assertTrue(open(info, R.id.serchcard, SearchCardActivity.class).isFinishing());
        assertEquals("没有符合条件的记录", toast());
    }

    @Test
    public void feeTypeIsChanged() {
        ChangeDFeeActivity screen = open(changeInfo(), R.id.changeDFee, ChangeDFeeActivity.class);
        assertTrue(ProfileTest.text(screen, R.id.dfee_str).startsWith("当前收款通道:T+0"));
        screen.feeTypeSpinner.setSelection(1); // T+1
        screen.findViewById(R.id.commit_feetypechooer).performClick();
        Phone.idle();
        assertEquals("修改成功", toast());
        assertTrue(screen.isFinishing());
        // The change reaches the Gateway record as "1" and PosConfig's default fee type, canSetFee
        // and channel text.
        assertEquals("1", merchant.feeType);
        assertEquals(1, config.defaultFeeType);
        assertEquals(1, config.canSetFee);
        assertTrue(config.feeTypeText.startsWith("当前收款通道:T+1"));
    }

    @Test
    public void sameFeeTypeIsRefusedAndAFixedFeeHidesTheEntry() {
        ChangeInfoActivity info = changeInfo();
        assertEquals(View.VISIBLE, info.findViewById(R.id.changeDFee).getVisibility());
        ChangeDFeeActivity screen = open(info, R.id.changeDFee, ChangeDFeeActivity.class);
        screen.findViewById(R.id.commit_feetypechooer).performClick(); // T+0, the current channel
        assertEquals("设置收款通道和当前通道相同,不用修改.", toast());
        assertFalse(screen.isFinishing());

        merchant.canSetFee = false;
        // A freshly opened ChangeInfoActivity reads canSetFee false and hides the entry with GONE.
        assertEquals(View.GONE, changeInfo().findViewById(R.id.changeDFee).getVisibility());
    }
}
