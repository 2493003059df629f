/*
 * Starts the application, then creates every listed screen with one shared set of extras. For each
 * screen it checks that the screen's layout holds at least one view, and a failure names the
 * screen.
 */
package com.jalrinor.pay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The application starts, and every screen is created and shows its own layout. */
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {

    private static final Class<?>[] SCREENS = {
        AgreeActivity.class, BalanceCheckActivity.class, BanksActivity.class, Card2CardActivity.class,
        CashWithdrawalActivity.class, ChangeDFeeActivity.class, ChangeInfoActivity.class, ConsumeActivity.class,
        CreditInquiryActivity.class, CreditRechargerActivity.class, CreditWithdrawalActivity.class,
        DateChooserActivity.class, FlashActivity.class, GonggaoActivity.class, HelpActivity.class,
        HelpingActivity.class, IDPhotoActivity.class, LoginActivity.class, ManagerActivity.class,
        MerChangeBlindPhoneActivity.class, MerXxInfoActivity.class, ModifyInfoActivity.class,
        ModifyPwdActivity.class, ProblemActivity.class, ReceiverInfoActivity.class, RegisterActivity.class,
        RegisterSmsActivity.class, ResetPwdActivity.class, SearchCardActivity.class, SignNameActivity.class,
        ValidateActivity.class, ViewInfoActivity.class,
    };

    @Test
    public void applicationStartsAndEveryScreenShowsItsLayout() {
        MyApplication app = Phone.start();
        assertSame(app, MyApplication.getInstance());
        assertNotNull(app.cardReader);
        for (Class<?> screen : SCREENS) {
            // One set of extras serves all screens, so each screen gets a value for any of these
            // keys it reads.
            @SuppressWarnings("unchecked")
            Intent intent = new Intent(app, screen).putExtra("cardtype", "0").putExtra("help", "pos")
                    .putExtra("payamt", "¥1.00").putExtra("pwd", "12345678").putExtra("amount", "¥1.00")
                    .putExtra("fee_type", "1").putExtra("mobile", "13800000000");
            // Only create() runs, so the check covers what onCreate builds and not the later
            // lifecycle steps.
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).create().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // BaseActivity screens are checked through their container field, and all other
            // screens through the content view.
            ViewGroup shown = activity instanceof BaseActivity ? ((BaseActivity) activity).container : content;
            assertTrue(screen.getSimpleName(), shown.getChildCount() > 0);
        }
    }
}
