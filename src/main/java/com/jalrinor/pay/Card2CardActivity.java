/*
 * Runs a card-to-card transfer screen. A 12-key keypad built in onCreate edits either the amount
 * or the card password, and the submit button shows a confirmation dialog. The amount lives only
 * as text with a leading ¥ and two decimals, and each key press parses it back and rewrites it.
 * onCreate registers a DataReceiver for card data broadcasts and turns swipe on, and onDestroy
 * undoes both.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Card2CardActivity extends BaseActivity implements View.OnClickListener {

	TextView cardText;
	EditText cashInput;
	EditText userInput;
	EditText passwordInput;
	TextView notationText;
	ViewGroup cardDetectBox;
	ViewGroup passwordFrame;
	View[] keypadButtons;
	/**
	 * False routes keypad presses to the amount, true routes them to the password.
	 */
	boolean passwordMode = false;
	private DataReceiver dataReceiver;

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.submit_btn) {
			String tip1, tip2, tip3;
			tip1 = "支付金额：" + cashInput.getText().toString() + "<br />";
			// Only the amount line comes from cashInput. The fee and total lines are fixed text.
			tip2 = tip1 + "手续费：¥50.00<br />";
			tip3 = tip2 + "总费用：¥5050.00";
			new AlertDialog.Builder(this).setTitle(R.string.title_tip).setMessage(Html.fromHtml(tip3))
					.setPositiveButton(R.string.ok_wdr, new ReceiverInfoClickListener(this)).setNegativeButton(R.string.cancel_wdr, null)
					.create().show();
			return;
		}

		if (!passwordMode) {
			String amountStr = cashInput.getText().toString();
			double cash = 0;
			if (amountStr == null || (amountStr.compareToIgnoreCase("") == 0)) {
				cash = 0;
			} else {
				// Non-empty amount text starts with the ¥ written below, so substring(1) removes
				// it before parsing: "¥1.23" becomes 1.23.
				amountStr = amountStr.substring(1);
				cash = Double.valueOf(amountStr);
			}

			// Key 11 deletes. "1.23" loses its last character to give "1.2", which is divided by
			// 10 and shown as "¥0.12". If nothing remains, or the rest is not above zero, the
			// field is cleared.
			if (v.equals(keypadButtons[11])) {
				if (amountStr.length() > 0) {
					amountStr = amountStr.substring(0, amountStr.length() - 1);
					if (amountStr.length() > 0 && !(Double.valueOf(amountStr) <= 0.0)) {
						cash = Double.valueOf(amountStr) / 10.0;
						cashInput.setText("¥" + String.format("%.2f", cash));
					} else {
						cashInput.setText("");
					}
				}
			} else if (v.equals(keypadButtons[9])) {
				// Key 9 multiplies by 100, like appending two zeros: 1.23 becomes ¥123.00.
				cash = cash * 100.0;
				cashInput.setText("¥" + String.format("%.2f", cash));
			} else {
				// Any other key is a digit. The amount shifts left one place and the digit enters
				// as cents, so 1.23 then 4 gives 12.34.
				int current = Integer.valueOf(((Button) v).getText().toString());
				cash = cash * 10.0 + current * 0.01;
				cashInput.setText("¥" + String.format("%.2f", cash));
			}

		} else {
			String oldValue = passwordInput.getText().toString();
			// In password mode key 11 removes the last character, key 9 does nothing, and other
			// keys append their text.
			if (v.equals(keypadButtons[11])) {
				if (oldValue.length() > 0) {
					oldValue = oldValue.substring(0, oldValue.length() - 1);
					passwordInput.setText(oldValue);
				}
			} else if (v.equals(keypadButtons[9])) {
			} else {
				oldValue += ((Button) v).getText().toString();
				passwordInput.setText(oldValue);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card2card);
		setTitle(R.string.transfer_mgr);
		setSignedVisible(View.VISIBLE);
		((Button)findViewById(R.id.submit_btn)).setText(R.string.next_reg);
		findViewById(R.id.submit_btn).setOnClickListener(this);

		passwordFrame = (ViewGroup) findViewById(R.id.password_frame_c2c);
		passwordFrame.setVisibility(View.GONE);

		cashInput = (EditText) findViewById(R.id.cash_input_c2c);
		cashInput.setLongClickable(false);
		cashInput.setKeyListener(null);
		cashInput.setCursorVisible(false);

		userInput = (EditText) findViewById(R.id.user_c2c);
		passwordInput = (EditText) findViewById(R.id.card_password);
		passwordInput.setLongClickable(false);
		passwordInput.setKeyListener(null);
		passwordInput.setCursorVisible(false);
		cardDetectBox = (ViewGroup) findViewById(R.id.card_detect_box_c2c);
		cardText = (TextView) findViewById(R.id.card_text);

		notationText = (TextView) findViewById(R.id.notation_swipe_c2c);

		keypadButtons = new View[12];
		ViewGroup keypad = (ViewGroup) findViewById(R.id.num_pad_c2c);
		ViewGroup row;
		// Keys are taken row by row, three per row: i/3 picks the row and i%3 the column. So index
		// 9 is row 3, column 0, and index 11 is row 3, column 2.
		for (int i = 0; i < 12; i++) {
			row = (ViewGroup) keypad.getChildAt(i / 3);
			View btn = row.getChildAt(i % 3);
			keypadButtons[i] = btn;
			btn.setOnClickListener(this);
		}

		dataReceiver = new DataReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalrinor.pay.ACTION_DATA");
		registerReceiver(dataReceiver, filter);
		MyApplication.getInstance().setSwipe(true);
	}
	@Override
	public void onDestroy() {
		// Unregisters and turns swipe off before super.onDestroy. Nulling the field prevents a
		// second unregister.
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
			dataReceiver = null;
		}
		MyApplication.getInstance().setSwipe(false);
		super.onDestroy();
	}


}
