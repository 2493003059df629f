/*
 * Runs a form for changing the merchant's identity and bank details; confirming the change
 * button's dialog hands off to ModifyInfoConfirmListener. Bank info, province selection, reswipe
 * and touches on the serial field are each handled by a listener class built with this activity.
 * While resumed, the screen registers ModifyInfoReceiver for the data, timeout and waits
 * broadcasts and turns swiping on; onPause reverses both.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

public class ModifyInfoActivity extends BaseActivity implements
		View.OnClickListener {

	EditText usernameInput, idNumberInput, accountInput, serialInput;
	EditText cityInput, branchInput;
	Spinner bankSpinner, provinceSpinner;
	Button changeButton;
	AlertDialog dialog;
	Button reswipeButton = null;
	ImageView idImageView = null;

	private ModifyInfoReceiver receiver;

	Button bankInfoButton = null;

	String bankFullName = null;
	String bankCity = null;
	String bankBranch = null;

	int bankSelection = 0;
	int provinceSelection = 0;

	public View.OnClickListener clickListener = new BankInfoClickListener(this);
	public AdapterView.OnItemSelectedListener itemSelectedListener = new ProvinceSelectListener(this);

	private View.OnClickListener reswipeListener = new ResetInfoClickListener(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change:
			// The negative button has no listener, so cancelling only dismisses the dialog.
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_tip)
					.setMessage(R.string.regtip)
					.setPositiveButton(R.string.ok_wdr,
							new ModifyInfoConfirmListener(this))
					.setNegativeButton(R.string.cancel_wdr, null).create()
					.show();

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifyinfo);
		setTitle(R.string.changeinfo);
		showBackground();

		accountInput = (EditText) findViewById(R.id.reg_account_number);
		serialInput = (EditText) findViewById(R.id.reg_serial);

		usernameInput = (EditText) findViewById(R.id.reg_username);
		idNumberInput = (EditText) findViewById(R.id.reg_idnumber);
		
		idImageView = (ImageView) findViewById(R.id.viewid);

		reswipeButton = (Button) findViewById(R.id.reswipe);
		reswipeButton.setOnClickListener(reswipeListener);

		// Statuses 1 and 6 are the ones ManagerActivity describes as failed bank-card
		// verification; for them, layout1 and layout2 are hidden.
		if (PosConfig.getInstance().custStatus == 1 || PosConfig.getInstance().custStatus == 6) {
			findViewById(R.id.layout1).setVisibility(View.GONE);
			findViewById(R.id.layout2).setVisibility(View.GONE);
		}

		// Touching the serial field is routed to BankDialogTouchListener, not to normal text
		// entry.
		serialInput.setOnTouchListener(new BankDialogTouchListener(this));

		changeButton = (Button) findViewById(R.id.change);

		changeButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Nulled after unregistering; onResume always builds a new receiver, so there is one
		// registration per resume.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		MyApplication.getInstance().setSwipe(false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		receiver = new ModifyInfoReceiver(this);

	    IntentFilter filter4 = new IntentFilter();
	    filter4.addAction("com.jalrinor.pay.ACTION_DATA");
		filter4.addAction("com.jalrinor.pay.ACTION_TIMEOUT");
		filter4.addAction("com.jalrinor.pay.ACTION_WAITS");
		registerReceiver(receiver, filter4);
		
		MyApplication.getInstance().setSwipe(true);
	}

}
