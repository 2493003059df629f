package com.jalrinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Fixtures;
import stubs.Gateway;
import stubs.SwiperStandIn;

/** Collect a payment (amount, swipe, card status and registration, SMS step, order), sign the receipt. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Typed as the phone number on registration; the gateway keeps the SMS code it sends under
     * this number, which is how the tests read the right code back.
     */
    static final String MOBILE = "13900000001"; // the card holder's
    /**
     * register picks the card_x or card_c radio by each card's credit flag, so these two cards
     * take the two registration paths.
     */
    static final Fixtures.Card CREDIT = Fixtures.CARDS[1], DEBIT = Fixtures.CARDS[2];

    /**
     * Taken when the test object is built, before setUp calls Phone.start and resets the gateway;
     * the tests read orders, cards, SMS codes and balances through it.
     */
    private final Gateway gateway = Gateway.start();
    private ManagerActivity menu;

    @Before
    public void setUp() throws InterruptedException {
        // Every test starts at the main menu of the seed merchant, logged in on a freshly reset
        // phone and gateway.
        menu = logIn(Phone.start());
    }

    @Test
    public void newCreditCardIsRegisteredThenPaysWithAnSmsCode() {
        // Keys 0, 9, 9 alone give ¥100.00, as in charge(menu, card); the extra keys move the
        // amount away and back, so the field ends on the same value.
        CreditRechargerActivity charge = charge(menu, CREDIT.track2(), 0, 9, 9, 3, 11); // ¥0.01 1.00 100.00 1000.04 100.00
        assertEquals("¥100.00", charge.cashInput.getText().toString());
        assertEquals(CREDIT.pan, charge.cardText.getText().toString());
        // A card the gateway has never seen gets status 3, so the submit raises a confirm dialog,
        // which register accepts before filling in the card's details.
        ConsumeActivity consume = register(charge, CREDIT); // card status 3
        assertEquals("输入短信确认码", shadowOf(consume.verifyDialog).getTitle().toString());
        // The code the gateway sent to MOBILE is the correct one; pay then presses getCodeButton
        // to submit it.
        consume.verifyCodeEdit.setText(gateway.lastSmsCode(MOBILE));
        assertEquals("100.00元", pay(consume).amountView.getText().toString());
        // Checks the seed merchant's balance as the gateway books it after this one ¥100.00
        // payment.
        assertEquals(10000 - 78, gateway.balance(Gateway.SEED_CUST_ID));
    }

    @Test
    public void amountOutsideTheSyncedFeeLimitsIsRefused() {
        // Both amounts stop at submit with a toast naming the bound they break, and no card-status
        // dialog follows.
        charge(menu, CREDIT.track2(), 4, 9); // ¥5.00
        assertEquals("输入交易金额不能低于10.00元", ShadowToast.getTextOfLatestToast());
        charge(menu, CREDIT.track2(), 5, 9, 9, 9); // ¥60000.00
        assertEquals("输入交易金额不能大于50000.00元", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownOrUnpaidCardIsAnsweredByItsCardStatus() {
        // A track-2 string for a card the gateway lacks; the reply shows in an alert dialog, not a
        // toast.
        charge(menu, ";6200000000000000000=2812101?", 0, 9, 9); // no card of the card network
        assertEquals("卡不存在0666", tip());
        // Cancelling at the SMS dialog leaves the card registered with no payment, which the next
        // charge of the same card depends on.
        register(charge(menu, CREDIT), CREDIT).cancelCodeButton.performClick();
        // status 0 (registered, never paid): ValidateActivity filled in from the gateway
        ValidateActivity again = next(charge(menu, CREDIT), ValidateActivity.class);
        // The radio and the bank field come prefilled from the gateway's record of the card, with
        // no BanksActivity round trip.
        assertTrue(((RadioButton) again.findViewById(R.id.card_x)).isChecked());
        assertEquals(CREDIT.bank, again.serialInput.getText().toString());
    }

    @Test
    public void wrongSmsCodeIsAskedForOnceMoreThenThePaymentFails() {
        ConsumeActivity consume = register(charge(menu, CREDIT), CREDIT);
        // Any code other than the real one will do; choosing between two fixed strings keeps the
        // wrong code from matching by chance.
        String wrong = gateway.lastSmsCode(MOBILE).equals("000000") ? "111111" : "000000";
        // Two rejected submissions: after them the dialog asks once more and an alert reports the
        // wrong code.
        for (int i = 0; i < 2; i++) { // 02006 twice
            consume.verifyCodeEdit.setText(wrong);
            consume.getCodeButton.performClick();
            Phone.idle();
        }
        assertEquals("再次输入短信确认码", shadowOf(consume.verifyDialog).getTitle().toString());
        assertEquals("短信验证码错误", tip());
        // status 2 (last payment failed): the card is registered again
        assertEquals(2, next(charge(menu, CREDIT), ValidateActivity.class).getIntent().getIntExtra("result", 0));
    }

    @Test
    public void paidCardPaysDirectlyAndTheOrderStatusDecidesTheTip() {
        ConsumeActivity consume = register(charge(menu, DEBIT), DEBIT);
        assertNull(consume.verifyDialog); // 00002: no SMS code, the swiped expiry
        // Order statuses are set on the gateway's records before pay's delayed query reads them;
        // index 0 is this test's first order, index 1 its second.
        gateway.orders().get(0).status = "00";
        // tip(screen) confirms the alert and also checks that the screen then finishes.
        assertEquals("订单在处理中,请稍候查询交易记录和商户余额,如有问题联系客服!", tip(pay(consume)));
        // A card that has paid before goes from the charge screen straight to ConsumeActivity,
        // with no registration.
        consume = next(charge(menu, DEBIT), ConsumeActivity.class); // status 1
        gateway.orders().get(1).status = "2";
        assertEquals("订单交易失败,如有问题联系客服!", tip(pay(consume)));
        // Changing the stored password makes the next consume fail at the gateway; the screen then
        // finishes with a result flag instead of showing a tip.
        gateway.card(DEBIT.pan).passwd = "?"; // 00001: the card password is wrong
        consume = next(charge(menu, DEBIT), ConsumeActivity.class);
        Phone.idle();
        assertTrue(consume.isFinishing());
        assertEquals(1, shadowOf(consume).getResultIntent().getIntExtra("pwderr_result", 0));
    }

    @Test
    public void receiptImageIsSignedThenUploaded() {
        SignNameActivity sign = signScreen();
        String dir = dir();
        // The receipt screen saved this image under dir() before it opened the signature screen.
        assertTrue(new File(dir + "signture.png").length() > 0);
        // Robolectric's bitmap description records the drawing calls, so a drawn stroke shows up
        // as a Path.
        assertTrue(signature(sign).contains("Path"));
        sign.cleanButton.performClick();
        // Clearing the pad leaves a bitmap whose record has no drawn path.
        assertFalse(shadowOf(sign.signView.getBitmap()).getDescription().contains("Path"));
        signature(sign);
        // A successful upload toasts, finishes the screen and saves the image under the order
        // number, with the gateway marking the order's receipt above zero.
        sign.uploadButton.performClick();
        Phone.idle();
        assertEquals("交易小票上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(sign.isFinishing());
        Gateway.Order order = gateway.orders().get(0);
        assertTrue(order.receipt > 0 && new File(dir + order.ordId + ".png").exists());
    }

    @Test
    public void failedUploadLeavesTheScreenToSignAndUploadAgain() {
        SignNameActivity sign = signScreen();
        Gateway.Order order = gateway.orders().get(0);
        // With the order under another merchant id, the gateway rejects the upload and the screen
        // stays open.
        order.custId = "1000000002"; // the gateway does not find the merchant's order
        signature(sign);
        sign.uploadButton.performClick();
        Phone.idle();
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        // After a failed upload the pad's bitmap is not recycled, so the merchant can sign again.
        assertFalse(sign.signView.getBitmap().isRecycled());
        new File(dir() + "signture.png").delete(); // no receipt image: the pad's strokes alone are saved
        sign.uploadButton.performClick();
        Phone.idle();
        assertFalse(sign.signView.getBitmap().isRecycled());
        // With storage removed, the toast appears with no looper idling.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        sign.uploadButton.performClick();
        assertEquals("没有sd卡，请插入sd卡!", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the id restored, the last upload succeeds; only now does the screen finish.
        order.custId = Gateway.SEED_CUST_ID;
        signature(sign);
        assertTrue(sign.uploadButton.isEnabled());
        sign.uploadButton.performClick();
        Phone.idle();
        assertTrue(sign.isFinishing() && order.receipt > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void padAloneIsSavedBlackOnWhite() throws IOException {
        new File(dir()).mkdirs(); // as the receipt screen leaves it, with no receipt image
        // Opened straight from an intent with order number 7, so the saved file is 7.png.
        SignNameActivity sign = Robolectric.buildActivity(SignNameActivity.class, new Intent().putExtra("payOrdNo", "7")).setup().get();
        stroke(sign.signView);
        sign.uploadButton.performClick();
        // Only the low byte (blue) is tested: high at (2,2), which the stroke misses, and low at
        // (35,25), the midpoint of the line from (10,10) to (60,40).
        BufferedImage saved = ImageIO.read(new File(dir() + "7.png"));
        assertTrue((saved.getRGB(2, 2) & 0xff) > 200); // not black
        assertTrue((saved.getRGB(35, 25) & 0xff) < 100); // the stroke
    }

    @Test
    public void paymentScreensKeepTheirStateWhenRotated() {
        // With no cardtype extra, BanksActivity lists the config's debit banks, split on the bar.
        assertEquals(Arrays.asList(PosConfig.getInstance().debitBanks.split("\\|")), // no card kind chosen yet
                Robolectric.buildActivity(BanksActivity.class).setup().get().banks);
        // cardtype 1 selects the credit list, and the copy rebuilt from the saved state must keep
        // it.
        BanksActivity credit = Robolectric.buildActivity(BanksActivity.class, new Intent().putExtra("cardtype", "1")).setup().get();
        assertEquals(Arrays.asList(PosConfig.getInstance().creditBanks.split("\\|")), Phone.rotated(credit).banks);
        // Reset mode comes from the intent extra and must survive the rebuild.
        ValidateActivity reset = Robolectric.buildActivity(ValidateActivity.class, new Intent().putExtra("reset", true)).setup().get();
        assertTrue(Phone.rotated(reset).resetMode);
        // The ConsumeActivity reached for ¥100.00 keeps its amount text across the rotation.
        assertEquals("100.00", Phone.rotated(register(charge(menu, CREDIT), CREDIT)).amountText);
        SignNameActivity sign = signScreen();
        assertEquals(sign.orderNo, Phone.rotated(sign).orderNo);
    }

    /**
     * Folder for receipt and signature images: external storage joined with the config's path
     * prefix; the tests append file names to it directly.
     */
    private static String dir() {
        return Environment.getExternalStorageDirectory() + PosConfig.getInstance().getPathPrefix();
    }

    /** A paid order's receipt: charge_finish saves it and opens the signature screen. */
    private SignNameActivity signScreen() {
        // A debit card pays with no SMS step, so the whole chain runs without reading a code, and
        // finish opens the signature screen.
        ConsumeActivity consume = pay(register(charge(menu, DEBIT), DEBIT));
        consume.finishButton.performClick();
        return next(consume, SignNameActivity.class);
    }

    /** A finger stroke on the pad; returns what the pad's bitmap holds (Robolectric's record). */
    private static String signature(SignNameActivity sign) {
        stroke(sign.signView);
        return shadowOf(sign.signView.getBitmap()).getDescription();
    }

    /**
     * Down at (10,10), a move to (60,40) and up there: a single straight stroke.
     */
    private static void stroke(SignView pad) {
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    private static String tip() {
        // Reads the newest alert dialog's message without closing it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The tip shown, confirmed: it closes the screen. */
    private static String tip(Activity screen) {
        String tip = tip();
        // Confirming is what closes the screen, once the looper runs the click's work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(screen.isFinishing());
        return tip;
    }

    /** Logs in with mobile and password (LoginActivity's find mode), keys synced and reader plugged first. */
    static ManagerActivity logIn(MyApplication app) {
        // The reader is plugged and its messages handled before login, so the session starts with
        // a terminal attached.
        SwiperStandIn.plug(app, Fixtures.TERMINALS[0]);
        Phone.idle();
        // The login's pact sync runs on another thread, so the started screen is polled for rather
        // than read at once.
        Intent intent = Phone.awaitStarted(Phone.logIn().get());
        assertEquals(ManagerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ManagerActivity.class, intent).setup().get();
    }

    /** ¥100.00 by card. */
    static CreditRechargerActivity charge(ManagerActivity menu, Fixtures.Card card) {
        // Keys 0, 9 and 9 on the keypad give ¥100.00.
        return charge(menu, card.track2(), 0, 9, 9);
    }

    /** The menu's charge item: the amount on the keypad, a swipe, submit. */
    static CreditRechargerActivity charge(ManagerActivity menu, String track2, int... keys) {
        ((GridView) menu.findViewById(R.id.manager_grid)).performItemClick(null, 0, 0);
        // The menu's first grid item must start CreditRechargerActivity, or next fails its assert.
        CreditRechargerActivity charge = next(menu, CreditRechargerActivity.class);
        for (int k : keys) {
            // keypad holds the screen's key buttons by index; the screen decides what each index
            // adds to the amount.
            charge.keypad[k].performClick();
        }
        // The raw track 2 goes straight into the app's reader, and the looper then delivers the
        // parsed card to the screen.
        SwiperStandIn.swipeRaw(MyApplication.getInstance().cardReader, track2);
        Phone.idle();
        // The gateway's reply to submit (a status dialog, a tip or the next screen) is posted on
        // the main looper, hence the idle.
        charge.findViewById(R.id.submit_btn).performClick();
        Phone.idle();
        return charge;
    }

    /** Card status 3: confirms, fills in ValidateActivity (bank from BanksActivity) and registers the card. */
    static ConsumeActivity register(CreditRechargerActivity charge, Fixtures.Card card) {
        // Accepts the card-status dialog that submit raised; without this click no
        // ValidateActivity starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        ValidateActivity validate = next(charge, ValidateActivity.class);
        validate.findViewById(card.credit ? R.id.card_x : R.id.card_c).performClick();
        // Touching the bank field starts BanksActivity for a result; its intent is taken and that
        // screen is built by hand.
        validate.serialInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent toBanks = shadowOf(validate).getNextStartedActivity();
        BanksActivity banks = Robolectric.buildActivity(BanksActivity.class, toBanks).setup().get();
        // indexOf returns -1 for an unlisted bank, which Math.max turns into row 0.
        int row = Math.max(0, banks.banks.indexOf(card.bank)); // the debit list lacks the debit card's bank
        ((ListView) banks.findViewById(R.id.bank_list)).performItemClick(null, row, row);
        // Hands BanksActivity's result back to ValidateActivity, as Android does when a screen
        // returns.
        shadowOf(validate).receiveResult(toBanks, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        if (validate.findViewById(R.id.reg_username).isShown()) { // card_data_standard asks for them
            ((EditText) validate.findViewById(R.id.reg_username)).setText(card.holder);
            ((EditText) validate.findViewById(R.id.reg_idnumber)).setText("110101199001011234");
        }
        ((EditText) validate.findViewById(R.id.reg_phone)).setText(MOBILE);
        ((EditText) validate.findViewById(R.id.ccv2_code)).setText("123");
        // choose_bankid submits the registration; the gateway's reply starts ConsumeActivity.
        validate.findViewById(R.id.choose_bankid).performClick();
        Phone.idle();
        ConsumeActivity consume = next(validate, ConsumeActivity.class);
        // The second idle runs ConsumeActivity's own start-up work, so its SMS dialog (if any)
        // exists before it is returned.
        Phone.idle();
        return consume;
    }

    /** Confirms the SMS dialog if shown; the order status is queried 10 s after the consume. */
    static ConsumeActivity pay(ConsumeActivity consume) {
        // With no SMS step there is no dialog, or only a hidden one, and the order is already
        // submitted.
        if (consume.verifyDialog != null && consume.verifyDialog.isShowing()) {
            consume.getCodeButton.performClick();
            Phone.idle();
        }
        assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
        // Advancing the paused main looper's clock by 10 s runs the delayed order-status query,
        // which shows its tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return consume;
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each started screen can be taken only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
