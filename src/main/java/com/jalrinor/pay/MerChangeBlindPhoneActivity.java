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

	int countdownSeconds = 2 * 60;
	Handler handler = null;

	@Override
	public void onClick(View v) {
		AppData.getInstance();
		if (!AppData.checkPhone(this, phoneInput.getText().toString())) {
			return ;
		}

		if (v == getCodeButton) {
			isVerifyStep = false;
			Map<String, String> data = new LinkedHashMap<String, String>();
			data.put("oper_id", AppData.getInstance().operId);
			data.put("mobile", phoneInput.getText().toString());
			data.put("encry_type", AppData.getInstance().feeCode);
			data.put("imei", AppData.getInstance().imei);

			new BindPhoneTask(this, this).execute(data);

			verificodeInput.requestFocus();
		} else if (v == nextButton) {
			isVerifyStep = true;
			Map<String, String> data = new LinkedHashMap<String, String>();
			data.put("oper_id", AppData.getInstance().operId );
			data.put("mobile", phoneInput.getText().toString());
			data.put("imei", AppData.getInstance().imei);
			data.put("verif_code", verificodeInput.getText().toString());

			new BindPhoneTask(this, this).execute(data);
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

		handler = new BindPhoneHandler(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
