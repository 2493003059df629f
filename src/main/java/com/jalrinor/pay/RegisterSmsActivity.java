/*
 * Collects the SMS verification code and the settlement type during registration. The account
 * details passed in the intent are kept in fields and written back through onSaveInstanceState, so
 * they survive recreation. A code request goes out from onCreate and again from the get-code
 * button; both go through RegisterSmsTask with the same parameters. The next button only asks the
 * user to confirm the chosen settlement type, and FeeConfirmListener takes over once it is
 * confirmed.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegisterSmsActivity extends BaseActivity implements View.OnClickListener {

	String loginPasswd,custName,bankCode,certNo,mobile;
	EditText phoneEdit,verificodeEdit;
	Button nextButton,getVerificodeButton;
	Spinner feeTypeSpinner;
	int feeType = 0;
	boolean sent = false;
	int countdown = 120;
	Handler handler = null;

    @Override
    public void onClick(View v) {
        PosConfig config = PosConfig.getInstance();

        // Both buttons need a valid phone number; an invalid one stops here, before any request is
        // sent or dialog shown.
        if(!config.checkPhone(this, phoneEdit.getText().toString()))return;

        if(v == getVerificodeButton) {//获取验证码
			// Cleared before each request, as in onCreate, so the flag starts over for the new
			// code.
			sent = false;

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("oper_id", config.operatorId);
			params.put("term_ksn", config.ksn);
			params.put("mobile", phoneEdit.getText().toString());
			params.put("encry_type", config.feeCode);
			params.put("imei", PosConfig.getInstance().deviceImei);
			new RegisterSmsTask(this, this).execute(params);

        } else if(v == nextButton) {//提交验证码

			feeType = feeTypeSpinner.getSelectedItemPosition();
			String message = null;
			// Spinner position 1 maps to feeType 1 (T+1). Every other position, such as 0, maps to
			// 7 (T+0), and the message shown names the same choice.
			if(feeType == 1) {
				feeType = 1;
				message = "当前选择的结算方式为T+1,请确认!该结算方式和收款费率,结算费率,到帐时间有关.若您不清楚,请与代理商联系.";
			} else {
				feeType = 7;
				message = "当前选择的结算方式为T+0,请确认!该结算方式和收款费率,结算费率,到帐时间有关.若您不清楚,请与代理商联系.";
			}
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.title_tip).setMessage(message)
					.setPositiveButton(R.string.ok_wdr, new FeeConfirmListener(this))
					.setNegativeButton(R.string.cancel_wdr, null)
					.create();
			dialog.show();
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register_phone_sms_code);
		
		showBackground();
		
		this.setTitle("商户开通绑定");
		// A restored state takes priority over the intent; the keys match the ones written in
		// onSaveInstanceState.
		if(savedInstanceState != null) {
			loginPasswd = savedInstanceState.getString("login_passwd");
			custName = savedInstanceState.getString("cust_name");
			bankCode = savedInstanceState.getString("bank_code");
			certNo = savedInstanceState.getString("cert_no");
			mobile = savedInstanceState.getString("mobile");
		} else {
			loginPasswd = this.getIntent().getStringExtra("login_passwd");
			custName = this.getIntent().getStringExtra("cust_name");
			bankCode = this.getIntent().getStringExtra("bank_code");
			certNo = this.getIntent().getStringExtra("cert_no");
			mobile = this.getIntent().getStringExtra("mobile");
		}

		feeTypeSpinner = (Spinner)findViewById(R.id.set_fee_type);
		nextButton = (Button)findViewById(R.id.next);
		getVerificodeButton = (Button)findViewById(R.id.getVerificode);
		nextButton.setOnClickListener(this);
		getVerificodeButton.setOnClickListener(this);

		phoneEdit = (EditText)findViewById(R.id.phone);
		// Prefilled with the number passed in; the user may edit it before asking for another
		// code.
		phoneEdit.setText(mobile);

        verificodeEdit = (EditText)findViewById(R.id.verificode);
        verificodeEdit.requestFocus();

        this.handler = new SmsCountdownHandler(this);

        PosConfig config = PosConfig.getInstance();

        // The request below runs on every onCreate, including one after a restore, so a recreated
        // screen sends a new code request.
        sent = false;

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("oper_id", config.operatorId);
        params.put("term_ksn", config.ksn);
        params.put("mobile", phoneEdit.getText().toString());
        params.put("encry_type", config.feeCode);
		params.put("imei", PosConfig.getInstance().deviceImei);
        new RegisterSmsTask(this, this).execute(params);

		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("login_passwd", loginPasswd);
		outState.putString("cust_name", custName);
		outState.putString("bank_code", bankCode);
		outState.putString("cert_no", certNo);
		outState.putString("mobile", mobile);
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
}
