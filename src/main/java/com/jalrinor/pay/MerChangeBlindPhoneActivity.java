/*
 * Rebinds the merchant's phone in two requests, both sent through ChangePhoneTask. The get-code
 * button sends the operator, mobile, fee code and IMEI. The next button sends the mobile with the
 * verification code. isVerifyStep is set before each task starts, so it always names the step of
 * the latest request. A CountdownHandler is created in onCreate alongside the countdown field.
 */
package com.jalrinor.pay;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

public class MerChangeBlindPhoneActivity extends BaseActivity implements View.OnClickListener {
	
	EditText phoneInput;
	EditText verificodeInput;

	Button nextButton;
	Button getCodeButton;

	String phone;

	boolean isVerifyStep = false;

	/**
	 * 2 * 60 gives a countdown of 120 seconds.
	 */
	int countdownSeconds = 2 * 60;
	Handler handler = null;

	@Override
	public void onClick(View v) {
		PosConfig.getInstance();
		// The phone number is checked before either button acts, so an invalid number stops both
		// the code request and the verify request.
		if (!PosConfig.checkPhone(this, phoneInput.getText().toString())) {
			return ;
		}

		if (v == getCodeButton) {
			isVerifyStep = false;
			Map<String, String> data = new LinkedHashMap<String, String>();
			data.put("oper_id", PosConfig.getInstance().operatorId);
			data.put("mobile", phoneInput.getText().toString());
			data.put("encry_type", PosConfig.getInstance().feeCode);
			data.put("imei", PosConfig.getInstance().deviceImei);

			new ChangePhoneTask(this, this).execute(new Map[] { data });

			// Focus moves to the code field as soon as the code request starts.
			verificodeInput.requestFocus();
		} else if (v == nextButton) {
			isVerifyStep = true;
			Map<String, String> data = new LinkedHashMap<String, String>();
			data.put("oper_id", PosConfig.getInstance().operatorId );
			data.put("mobile", phoneInput.getText().toString());
			data.put("imei", PosConfig.getInstance().deviceImei);
			data.put("verif_code", verificodeInput.getText().toString());

			new ChangePhoneTask(this, this).execute(new Map[] { data });
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mer_change_blindphone);
		showBackground();
		setTitle("商户换绑手机终端");

		nextButton = (Button) findViewById(R.id.next);
		getCodeButton = (Button) findViewById(R.id.getVerificode);

		nextButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);

		phoneInput = (EditText) findViewById(R.id.phone);
		phoneInput.setText(phone);
		verificodeInput = (EditText) findViewById(R.id.verificode);

		handler = new CountdownHandler(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
