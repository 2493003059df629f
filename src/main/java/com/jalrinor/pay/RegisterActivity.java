/*
 * Drives merchant registration by card swipe. onResume registers a broadcast receiver for the
 * data, timeout and wait actions and turns swiping on in the application; onPause undoes both, so
 * the two must stay paired. onClick has three jobs: it runs the form through a chain of PosConfig
 * checks before offering the SMS step, restarts a swipe, or loads the agreement, either as a
 * screen or through a worker thread that is given the handler. onActivityResult takes back a bank
 * name, or closes this screen once the next step has succeeded.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	Button reswipeButton = null,bankInfoButton = null;
	ImageView viewImage = null;
	String bankFullName = null,bankCity = null,bankBranch = null;

	EditText accountText,serialText,usernameText,idNumberText,phoneText,firstPwdText,cityInput,branchInput;
	private EditText secondPwdText,termIdText;
	CheckBox agreementBox ;
	AlertDialog dialog;
	Spinner bankSpinner,provinceSpinner;
	private RegisterStatusReceiver swipeReceiver;
	int retryCount = 0,state = 0;
    private Thread worker = null;
    ProgressDialog progressDialog=null;

	/**
	 * Built at construction, before onCreate has looked up any view; RegisterTask is given this
	 * handler when the agreement loads.
	 */
	public Handler handler = new RegisterInitHandler(this);


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 returns the chosen bank in the "bank" extra, which fills the serial field. A
		// successful request 2 passes RESULT_OK up to this screen's caller and closes it.
		if(requestCode==1 && resultCode==RESULT_OK){
			serialText.setText(data.getStringExtra("bank"));
		}else if(requestCode==2&&resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.choose_bankid:{//开通绑定
				PosConfig config = PosConfig.getInstance();
				// Each check runs only if the one before it passed, so the first failure stops the
				// chain. The name is stripped of symbols before it is checked. The dialog offering
				// the SMS step appears only after encryptCardData has also succeeded.
				if(config.checkLoginPin(this, firstPwdText.getText().toString(), secondPwdText.getText().toString())) {
					if(config.checkBankCard(this, accountText.getText().toString())) {
						if(config.checkBankOpen(this, serialText.getText().toString())) {
							usernameText.setText(config.stripSymbols(usernameText.getText().toString()));
							//名称
							if(config.checkName(this, usernameText.getText().toString())) {
								//身份证
								if(config.checkIdCard(this, idNumberText.getText().toString())) {
									//手机号
									if(config.checkPhone(this, phoneText.getText().toString())) {
										if (config.checkTerminalSn(this, termIdText.getText().toString())){
											if (config.encryptCardData(this, accountText.getText().toString(), null,termIdText.getText().toString())){
												AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.title_tip).setMessage(R.string.regtip)
														.setPositiveButton(R.string.ok_wdr, new RegisterSmsNavListener(this))
														.setNegativeButton(R.string.cancel_wdr, null)
														.create();
												dialog.show();
											}
										}
									}
								}
							}
						}
					}
				}

			} break;

			case R.id.reswipe://重新刷卡
				// Puts the swipe prompt back in place of the re-swipe button and clears the
				// application's swipe state. It also empties the card number so that a new swipe
				// can fill it.
				reswipeButton.setVisibility(View.GONE);
				viewImage.setVisibility(View.VISIBLE);
				MyApplication.getInstance().reset();
				accountText.setText(null);
				accountText.setHint(R.string.hint1_reg);
				break;
			case R.id.agree:
				// When isPactEmpty reports true, the agreement screen opens at once. Otherwise a
				// RegisterTask thread runs behind a progress dialog, and the dialog is shown
				// before the thread starts.
				if(PosConfig.getInstance().isPactEmpty()){
					Intent intent=new Intent(this,AgreeActivity.class);
					startActivity(intent);
				}else {
					progressDialog=new ProgressDialog(this);
					progressDialog.setMessage("加载中,请稍后...");
					worker=new RegisterTask(this,handler);
					progressDialog.show();
					worker.start();
				}

				break;
		}
	}

	public View.OnClickListener clickListener = new RegisterBankInfoClickListener(this);
	public AdapterView.OnItemSelectedListener itemSelectedListener = new ProvinceSelectedListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		showBackground();
		
		this.setTitle("商户开通绑定");
		((Button)findViewById(R.id.choose_bankid)).setOnClickListener(this);
		((Button)findViewById(R.id.choose_bankid)).setEnabled(false);
		((Button)findViewById(R.id.reg_creat_account)).setOnClickListener(this);
		((Button)findViewById(R.id.modify_bankname)).setOnClickListener(this);
		((Button)findViewById(R.id.agree)).setOnClickListener(this);
		viewImage = (ImageView)findViewById(R.id.viewid);
		reswipeButton = (Button)findViewById(R.id.reswipe);
		reswipeButton.setOnClickListener(this);
		accountText = (EditText)findViewById(R.id.reg_account_number);
		agreementBox=(CheckBox)findViewById(R.id.agreement);
		agreementBox.setOnCheckedChangeListener(new BankIdCheckListener(this));
		serialText = (EditText)findViewById(R.id.reg_serial);
		serialText.setOnTouchListener(new RegisterBankDialogTouchListener(this));
		usernameText = (EditText)findViewById(R.id.reg_username);
		idNumberText = (EditText)findViewById(R.id.reg_idnumber);
		phoneText = (EditText)findViewById(R.id.reg_phone);
		firstPwdText = (EditText)findViewById(R.id.first_pwd_reg);
		secondPwdText = (EditText)findViewById(R.id.second_pwd_reg);
		termIdText = (EditText)findViewById(R.id.reg_term_id);
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause(){
		super.onPause();
		// The null check and reset keep a second onPause, or one without a matching onResume, from
		// unregistering twice, which would throw.
		if(swipeReceiver != null) {
			unregisterReceiver(swipeReceiver);
			swipeReceiver = null;
		}
		MyApplication.getInstance().setSwipe(false);
	}
	@Override
	protected void onRestart(){
		super.onRestart();
	}
	@Override
	protected void onResume(){
		super.onResume();

		// A new receiver is created on every resume and onPause drops it, so at most one is
		// registered at a time.
		swipeReceiver = new RegisterStatusReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalrinor.pay.ACTION_DATA");
		filter.addAction("com.jalrinor.pay.ACTION_TIMEOUT");
		filter.addAction("com.jalrinor.pay.ACTION_WAITS");
		registerReceiver(swipeReceiver, filter);
		
		MyApplication.getInstance().setSwipe(true);
	}

}
