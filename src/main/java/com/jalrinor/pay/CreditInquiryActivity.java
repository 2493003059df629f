/*
 * Shows a card inquiry screen whose PIN field is driven by a twelve-key on-screen keypad. onCreate
 * hides the submit button, maps the keypad cells into an array and relabels key 9, and onClick
 * edits the PIN text from those keys.
 */
package com.jalrinor.pay;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 查询
 * 
 * 
 */
public class CreditInquiryActivity extends BaseActivity implements
		View.OnClickListener {

	ViewGroup passwordFrame;
	ViewGroup cardDetectBox;
	TextView cardText;
	TextView notationSwipe;
	EditText cardPassword;

	// Keypad.
	View[] keypad;

	// Click key.
	@Override
	public void onClick(View v) {
		String pin = cardPassword.getText().toString();
		// 删除
		if (v.equals(keypad[11])) {
			// Key 11 deletes the last character and does nothing when the PIN is empty.
			if (pin.length() > 0) {
				cardPassword.setText(pin.substring(0, pin.length() - 1));
			}
		}
		// OK
		else if (v.equals(keypad[9])) {
			// Key 9 returns without acting.
			return;
		}
		else {
			// Any other key appends its button label, with no length limit on this screen.
			cardPassword.setText(pin + ((Button) v).getText().toString());
		}
	}

	// Activity.
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Super.
		super.onCreate(savedInstanceState);

		// Layout.
		setContentView(R.layout.inquiry);
		// Title.
		setTitle(R.string.inquiry_mgr);
		// Signed tag.
		setSignedVisible(View.VISIBLE);
		passwordFrame = (ViewGroup) findViewById(R.id.password_frame);
		cardDetectBox = (ViewGroup) findViewById(R.id.card_detect_box);

		cardDetectBox.findViewById(R.id.submit_btn).setVisibility(View.GONE);
		cardText = (TextView) findViewById(R.id.card_text);

		notationSwipe = (TextView) findViewById(R.id.notation_swipe);

		// Card password.
		cardPassword = (EditText) findViewById(R.id.card_password);
		cardPassword.setCursorVisible(false);

		// Keypad.
		keypad = new View[12];
		int i = 0;
		ViewGroup keypadTable = (ViewGroup) findViewById(R.id.num_pad);
		for (; i < 12; i++) {
			// Row i / 3, column i % 3: key 9 is row 3 column 0 and key 11 is row 3 column 2, so
			// num_pad must hold four rows of three.
			ViewGroup row = (ViewGroup) keypadTable.getChildAt(i / 3);
			keypad[i] = row.getChildAt(i % 3);
			keypad[i].setOnClickListener(this);
		}
		((TextView) keypad[9]).setText(R.string.ok_check);

	}

	// Activity.
	@Override
	public void onDestroy() {

		// Super.
		super.onDestroy();
	}

}
