/*
 * Sets up a screen for choosing a start date, an end date and a query type, and for showing the
 * matching records in a list that ends with a load-more footer. onCreate builds the footer, finds
 * the views and attaches the query, close, touch and date-set listeners. It also prepares one date
 * picker dialog seeded with today's date. Each listener object is given this activity, so the
 * fields below are the state those listeners can reach.
 */
package com.jalrinor.pay;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.Calendar;

public class DateChooserActivity extends BaseActivity{

	LinearLayout chooseLayout;
	RelativeLayout showLayout;
	EditText dateStartEditText;
	EditText dateEndEditText;
	EditText dateInput;
	DatePickerDialog datePickerDialog;
    int year;
    int month;
    int day;
	Spinner spinner;
	Spinner feeSpinner;

	View footerView;
	Button loadMoreButton;

    String selectedStart;
    String selectedEnd;
	ListView listView;
	int selectedIndex=0;

	RecordAdapter recordLoader = null;
	boolean seted = true;
	boolean hasLoaded = false;

	/**
	 * Page numbering starts at 1, not 0.
	 */
	int pageNo = 1;

	/**
	 * Five display labels for record statuses, looked up by position 0 to 4.
	 */
	String[] statusLabels={"已受理","处理中","成功","失败","异常"};

    int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timechooser);
		showBackground();
		setSignedVisible(View.VISIBLE);
        setTitle(R.string.records_title_timechooser);

        // Inflated with a null parent because the footer is attached through addFooterView, not
        // through a layout root.
        footerView = getLayoutInflater().inflate(R.layout.loadmore,null);
        loadMoreButton = (Button)footerView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new LoadMoreListener(this));

		chooseLayout = (LinearLayout)findViewById(R.id.choose);
		showLayout = (RelativeLayout)findViewById(R.id.show);
		dateStartEditText = (EditText)findViewById(R.id.dateStart);
		dateEndEditText = (EditText)findViewById(R.id.dateEnd);
		spinner=(Spinner)findViewById(R.id.type_timechooser);
        listView = (ListView)findViewById(R.id.list);
        // The footer is added before any adapter is set; older Android versions reject
        // addFooterView once an adapter is present.
        listView.addFooterView(footerView);
        feeSpinner=(Spinner)findViewById(R.id.set_fee_type);
        // When fees cannot be set, both the spinner and its label are hidden, so no orphan label
        // is left on screen.
        if (!PosConfig.getInstance().isFeeSettable()) {
            feeSpinner.setVisibility(View.GONE);
            findViewById(R.id.set_fee_type_tv).setVisibility(View.GONE);
        }
		findViewById(R.id.commit_timechooer).setOnClickListener(new QueryClickListener(this));

		// One close listener instance serves both the cancel and ok buttons.
		DateChooserCloseListener closeListener = new DateChooserCloseListener(this);
		findViewById(R.id.cancle_timechooer).setOnClickListener(closeListener);
		findViewById(R.id.ok).setOnClickListener(closeListener);
		View.OnTouchListener tl = new DateChooserTouchListener(this);
		dateStartEditText.setOnTouchListener(tl);
		dateEndEditText.setOnTouchListener(tl);

		// Calendar.MONTH is zero-based, with January as 0, which is what DatePickerDialog expects,
		// so no adjustment is made.
		Calendar ca=Calendar.getInstance();
		year=ca.get(Calendar.YEAR);
		month=ca.get(Calendar.MONTH);
		day=ca.get(Calendar.DATE);

		// The dialog is built once here and kept in a field for reuse; a chosen date is delivered
		// to DateSetListener.
		datePickerDialog=new DatePickerDialog(DateChooserActivity.this, new DateSetListener(this), year, month, day);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
