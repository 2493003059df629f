/*
 * Tests the records screen under Robolectric. After a login, the tests create payments through
 * BalanceTest and settlements through the app's service API, adjusting some records on the
 * gateway. query then picks a record type and fee type, sets both dates to today and commits. Rows
 * are read by asking the screen's adapter for each view, and the list footer shows whether another
 * page remains.
 */
package com.jalrinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Gateway;

/** Consumption and settlement records by date, with paging. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private DateChooserActivity screen;

    @Before
    public void setUp() throws Exception {
        Phone.start();
        BalanceTest.login();
        screen = Robolectric.buildActivity(DateChooserActivity.class).setup().get();
    }

    /** Touches a date field and takes today from the date picker. */
    private void pickToday(EditText field) {
        // A touch-up on the field opens the date picker, which starts on today; the event carries
        // the current uptime.
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        screen.datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    private void query(int type, int feeType) {
        screen.spinner.setSelection(type);
        screen.feeSpinner.setSelection(feeType);
        pickToday(screen.dateStartEditText);
        pickToday(screen.dateEndEditText);
        screen.findViewById(R.id.commit_timechooer).performClick();
        Phone.idle();
    }

    private String row(int i, int id) {
        // Builds the adapter's view for row i to read one field, with no list layout needed.
        return ((TextView) screen.recordLoader.getView(i, null, screen.listView).findViewById(id)).getText().toString();
    }

    @Test
    public void consumptionRecordsOfOneChannelPageUntilAllAreShown() {
        for (int i = 0; i < 7; i++) {
            BalanceTest.pay("1000");
        }
        // From here on, the seed merchant's payments are T+1.
        Gateway.start().merchantByMobile(Gateway.SEED_MOBILE).feeType = "1";
        BalanceTest.pay("2000"); // a T+1 payment the T+0 query must not list

        query(0, 1);
        // Seven T+0 payments match, but the first page holds six, so the load-more footer is
        // added.
        assertEquals(6, screen.recordLoader.getCount());
        assertEquals(1, screen.listView.getFooterViewsCount());
        assertEquals("状态:成功", row(0, R.id.status));
        // A payment of "1000" is listed as 10.00.
        assertEquals("收款:10.00元", row(0, R.id.amount));
        assertEquals("T+0", row(0, R.id.fee_type_str2));

        // The next page brings the seventh row, and the footer is removed since nothing remains.
        screen.loadMoreButton.performClick();
        Phone.idle();
        assertEquals(7, screen.recordLoader.getCount());
        assertEquals(0, screen.listView.getFooterViewsCount());
    }

    @Test
    public void anEmptyPageHidesTheList() {
        // With no records the list is hidden, no adapter is created and no toast is shown.
        query(0, 0);
        assertEquals(View.GONE, screen.listView.getVisibility());
        assertNull(screen.recordLoader);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settlementRecordsNameTheirStatus() {
        BalanceTest.pay("10000");
        Map<String, String> m = new LinkedHashMap<>();
        m.put("cust_id", PosConfig.getInstance().custId);
        m.put("withdraw_amt", "1000");
        m.put("fee_type", "7");
        PosConfig.getInstance().getServiceApi().creditWithdraw(m); // slot 20, twice
        PosConfig.getInstance().getServiceApi().creditWithdraw(m);
        Gateway.start().settlements().get(1).status = "9"; // the newer one, listed first

        // Type 1 lists settlements newest first, so row 0 is the one set to status 9.
        query(1, 0);
        assertEquals("状态:异常", row(0, R.id.status));
        assertEquals("状态:已受理", row(1, R.id.status));
        assertEquals("结算到帐:8.00元", row(0, R.id.amount));
        // Both settlements fit on one page, so no footer is added.
        assertEquals(0, screen.listView.getFooterViewsCount());
    }
}
