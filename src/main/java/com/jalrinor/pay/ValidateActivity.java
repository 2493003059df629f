/*
 * Screen for binding and validating a swiped bank card or, when the reset extra is set, for
 * setting a new card password. onCreate fills the form from the launching intent or a saved bundle
 * and prefills the server's card details when result is 2; onSaveInstanceState writes the same
 * keys back. The card number and expiry come from the shared PosConfig singleton, whose masked PAN
 * is cleared once a request is built. The choose_bankid button validates the fields, encrypts the
 * card data and runs a ValidateTask with the request map. Card-reader broadcasts are received only
 * in reset mode, between onResume and onPause.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValidateActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameInput;
	private EditText idNumberInput;
	private EditText phoneInput;
	/**
	 * Holds the bank code. onActivityResult fills it from the bank extra of a request-1 result,
	 * and a SerialTouchListener is attached to it.
	 */
	EditText serialInput;
	EditText accountNumberInput;
	/** True when the card password is being reset. */
	boolean resetMode = false;

	AlertDialog dialog = null;
	/**
	 * Set true in onCreate when a prefilled card type other than 1 checks the card_c radio.
	 */
	boolean cardCChecked = false;
	Button reswipeButton = null;
	ImageView viewIdImage = null;
	/**
	 * Amount received as payamt when result is 2. It is used only to be written back in
	 * onSaveInstanceState.
	 */
	private String payAmount = null;
	/**
	 * Passed to PosConfig.isNotOne to decide whether the name and ID number are shown and checked.
	 * Requests outside reset mode also send it.
	 */
	String cardDataStandard = null;
	private EditText passwordInput;
	private EditText repasswordInput;
	private EditText cvn2Input;
	EditText validDateInput;
	RadioButton cardXRadio;
	RadioButton cardCRadio;
	View layout1;
	View layout2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate);
		showRadioMode();
		Button button = (Button) findViewById(R.id.choose_bankid);
		button.setOnClickListener(this);
		button.setEnabled(true);
		accountNumberInput = (EditText) findViewById(R.id.reg_account_number);
		nameInput = (EditText) findViewById(R.id.reg_username);
		serialInput = ((EditText) findViewById(R.id.reg_serial));
		viewIdImage = ((ImageView) findViewById(R.id.viewid));
		reswipeButton = ((Button) findViewById(R.id.reswipe));
		reswipeButton.setOnClickListener(reswipeListener);

		serialInput.setOnTouchListener(new SerialTouchListener(this));
		idNumberInput = ((EditText) findViewById(R.id.reg_idnumber));
		phoneInput = ((EditText) findViewById(R.id.reg_phone));
		passwordInput = ((EditText) findViewById(R.id.first_pwd_reg));
		repasswordInput = ((EditText) findViewById(R.id.second_pwd_reg));
		validDateInput = ((EditText) findViewById(R.id.card_valid));
		cvn2Input = ((EditText) findViewById(R.id.ccv2_code));
		cardCRadio = ((RadioButton) findViewById(R.id.card_c));
		cardCRadio.setOnCheckedChangeListener(checkChangeListener);
		cardXRadio = ((RadioButton) findViewById(R.id.card_x));
		cardXRadio.setOnCheckedChangeListener(checkChangeListener);
		layout1 = findViewById(R.id.layout_1);
		layout2 = findViewById(R.id.layout_2);
		// Result 2 means the caller passed the card's known details to prefill, as CardQueryTask
		// does.
		int result = 0;
		// A saved bundle wins over the intent, so a recreated activity restores the keys
		// onSaveInstanceState wrote rather than the launch extras.
		if (savedInstanceState == null) {
			result = getIntent().getIntExtra("result", 0);
			resetMode = getIntent().getBooleanExtra("reset", false);
			cardDataStandard = getIntent().getStringExtra(
					"card_data_standard");
		} else {
			result = savedInstanceState.getInt("result");
			resetMode = savedInstanceState.getBoolean("reset");
			cardDataStandard = savedInstanceState
					.getString("card_data_standard");

		}
		// Reset mode shows the tips and both password fields and hides the bank selection.
		if (resetMode == true) {
			findViewById(R.id.tips).setVisibility(View.VISIBLE);
			findViewById(R.id.bank_layout).setVisibility(View.GONE);
			findViewById(R.id.password_reg).setVisibility(View.VISIBLE);
			findViewById(R.id.repassword_reg).setVisibility(View.VISIBLE);
			passwordInput.setVisibility(View.VISIBLE);
			repasswordInput.setVisibility(View.VISIBLE);
		}
		if (result == 2) {
			String cardType = null;
			String custName = null;
			String certNo = null;
			String mobile = null;
			String bankCode = null;
			String validateDate = null;
			String cvn2 = null;
			if (savedInstanceState == null) {
				cardType = getIntent().getStringExtra("card_type");
				custName = getIntent().getStringExtra("cust_name");
				certNo = getIntent().getStringExtra("cert_no");
				mobile = getIntent().getStringExtra("mobile");
				getIntent().getStringExtra("star_card_id");
				bankCode = getIntent().getStringExtra("bank_code");
				validateDate = getIntent().getStringExtra("validate_date");
				payAmount = getIntent().getStringExtra("payamt");
				cvn2 = getIntent().getStringExtra("cvn2");
			} else {
				cardType = savedInstanceState.getString("card_type");
				custName = savedInstanceState.getString("cust_name");
				certNo = savedInstanceState.getString("cert_no");
				mobile = savedInstanceState.getString("mobile");
				savedInstanceState.getString("star_card_id");
				bankCode = savedInstanceState.getString("bank_code");
				validateDate = savedInstanceState.getString("validate_date");
				payAmount = savedInstanceState.getString("payamt");
				cvn2 = savedInstanceState.getString("cvn2");
			}
			cardNo = PosConfig.getInstance().maskedPan;
			layout1 = findViewById(R.id.layout_1);
			layout2 = findViewById(R.id.layout_2);

			// A four-character expiry already in PosConfig wins over the server's validate_date.
			// Otherwise the server value is copied into PosConfig so later reads see it.
			if (PosConfig.getInstance().expiryDate != null
					&& PosConfig.getInstance().expiryDate.length() == 4) {
				validateDate = PosConfig.getInstance().expiryDate;
			} else {
				PosConfig.getInstance().expiryDate = validateDate;
			}
			// cardType must be non-null here, or equals throws. Type 1 checks card_x and fills in
			// the CVN2; any other value checks card_c and blanks it. setChecked fires
			// checkChangeListener, which sets the layout visibility.
			if (cardType.equals("1")) {
				cardXRadio.setChecked(true);
				cvn2Input.setText(cvn2);
			} else {
				cardCChecked = true;
				cardCRadio.setChecked(true);
				cvn2Input.setText("");
			}

			serialInput.setText(bankCode);

			accountNumberInput
					.setText(PosConfig.getInstance().maskedPan);
			nameInput.setText(custName);
			phoneInput.setText(mobile);
			idNumberInput.setText(certNo);
			validDateInput.setText(validateDate);
		} else {
			// With no prefill and outside reset mode, only the swiped PAN and the expiry from
			// PosConfig are shown.
			if (resetMode == false) {
				accountNumberInput
						.setText(PosConfig.getInstance().maskedPan);
				validDateInput.setText(PosConfig.getInstance().expiryDate);
				cvn2Input.setText("");
				cardNo = PosConfig.getInstance().maskedPan;
			}
		}

		// When isNotOne is false, the name and ID fields are hidden. This matches onClick, which
		// checks those fields only when isNotOne is true.
		if (resetMode == false && !PosConfig.getInstance().isNotOne(cardDataStandard)) {
			findViewById(R.id.reg_name).setVisibility(View.GONE);
			nameInput.setVisibility(View.GONE);
			findViewById(R.id.reg_personid).setVisibility(View.GONE);
			idNumberInput.setVisibility(View.GONE);
		}
	}

	String cardNo;

	Handler handler = new ValidateHandler(this);

	/**
	 * Reacts to card-reader broadcasts on this screen. Data and timeout show the reswipe button
	 * and hide the waiting image, waits does the reverse, and unplug shows a dialog whose button
	 * finishes the activity.
	 */
	class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.jalrinor.pay.ACTION_DATA".equals(intent.getAction())) {
				reswipeButton.setVisibility(View.VISIBLE);
				viewIdImage.setVisibility(View.GONE);
				findViewById(R.id.choose_bankid).setVisibility(View.VISIBLE);

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} else if ("com.jalrinor.pay.ACTION_UNPLUGGED".equals(intent
					.getAction())) {
				// The unplug dialog is built once and reused; the plug and data actions dismiss
				// it.
				if (dialog == null) {
					dialog = new AlertDialog.Builder(ValidateActivity.this)
							.setTitle("刷卡器被拔出，请插入刷卡器继续支付")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).create();
				}
				dialog.show();
			} else if ("com.jalrinor.pay.ACTION_PLUGGED"
					.equals(intent.getAction())) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} else if ("com.jalrinor.pay.ACTION_TIMEOUT"
					.equals(intent.getAction())) {
				reswipeButton.setVisibility(View.VISIBLE);
				viewIdImage.setVisibility(View.GONE);
			} else if ("com.jalrinor.pay.ACTION_WAITS"
					.equals(intent.getAction())) {
				reswipeButton.setVisibility(View.GONE);
				viewIdImage.setVisibility(View.VISIBLE);
			}

		}

	}

	private ActionReceiver actionReceiver;

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only in reset mode and unregistered in onPause, so the receiver lives only
		// while the screen is in front. setSwipe(true) set here is cleared there too.
		if (resetMode) {
			actionReceiver = new ActionReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.jalrinor.pay.ACTION_DATA");
			intentFilter.addAction("com.jalrinor.pay.ACTION_PLUGGED");
			intentFilter.addAction("com.jalrinor.pay.ACTION_UNPLUGGED");
			intentFilter.addAction("com.jalrinor.pay.ACTION_TIMEOUT");
			intentFilter.addAction("com.jalrinor.pay.ACTION_WAITS");
			registerReceiver(this.actionReceiver, intentFilter);
			MyApplication.getInstance().setSwipe(true);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (resetMode) {
			// Nulling the field after unregistering keeps each pause matched with the registration
			// from the last resume.
			if (actionReceiver != null) {
				unregisterReceiver(actionReceiver);
				actionReceiver = null;
			}
			MyApplication.getInstance().setSwipe(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read only for request 1 with RESULT_OK, and its bank extra replaces the bank
		// code.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			serialInput.setText(data.getStringExtra("bank"));
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** Writes the keys onCreate reads back, from the screen as it stands. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// result is taken from the launching intent, so a recreated activity prefills only if it
		// was first opened with result 2.
		outState.putInt("result", getIntent().getIntExtra("result", 0));
		outState.putBoolean("reset", resetMode);
		outState.putString("card_data_standard", cardDataStandard);
		// Card type comes from the radio: card_x saves 1, anything else saves 0, which onCreate
		// treats as card_c.
		outState.putString("card_type", cardXRadio.isChecked() ? "1" : "0");
		outState.putString("cust_name", nameInput.getText().toString());
		outState.putString("cert_no", idNumberInput.getText().toString());
		outState.putString("mobile", phoneInput.getText().toString());
		outState.putString("bank_code", serialInput.getText().toString());
		outState.putString("validate_date", validDateInput.getText().toString());
		outState.putString("payamt", payAmount);
		outState.putString("cvn2", cvn2Input.getText().toString());
	}

	/**
	 * Only the radio that became checked acts. card_c shows layout 1 and hides layout 2, and
	 * card_x shows both. In reset mode card_c hides both and card_x shows only layout 2.
	 */
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (buttonView.getId() == R.id.card_c) {
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
					if (resetMode) {
						layout1.setVisibility(View.GONE);
						layout2.setVisibility(View.GONE);
						return;
					}
				} else if (buttonView.getId() == R.id.card_x) {
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					if (resetMode) {
						layout1.setVisibility(View.GONE);
						layout2.setVisibility(View.VISIBLE);
						return;
					}
				}
			}
		}
	};

	private View.OnClickListener reswipeListener = new ReswipeClickListener(this);

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.choose_bankid:
			// The checks run in order, and the first one that returns false stops the click
			// without sending anything. Reset mode first requires the two passwords to pass
			// checkPinConfirm.
			if (resetMode) {
				if (!PosConfig.getInstance().checkPinConfirm(this,
						passwordInput.getText().toString(),
						repasswordInput.getText().toString())) {
					return;
				}
			}
			String bankCard = null;
			// The swiped masked PAN is checked first. Outside reset mode, bankCard is then reused
			// for the bank code typed in serialInput.
			bankCard = PosConfig.getInstance().maskedPan;
			if (!PosConfig.getInstance().checkBankCard(this, bankCard))
				return;
			if (resetMode == false) {
				bankCard = serialInput.getText().toString();
				if (!PosConfig.getInstance().checkBankOpen(this, bankCard))
					return;
			}
			// The name is stripped of symbols and written back to the field before the check, so
			// the cust_name sent later is the stripped text.
			if (PosConfig.getInstance().isNotOne(cardDataStandard)) {
				nameInput.setText(PosConfig.getInstance().stripSymbols(
						nameInput.getText().toString()));
				if (!PosConfig.getInstance().checkName(this,
						nameInput.getText().toString()))
					return;
				if (!PosConfig.getInstance().checkIdCard(this,
						idNumberInput.getText().toString()))
					return;
			}
			if (!PosConfig.getInstance().checkPhone(this,
					phoneInput.getText().toString()))
				return;
			Map map = new LinkedHashMap();
			// The card type defaults to 0, and a checked card_x makes it 1.
			String cardType = "0";
			if (cardCRadio.isChecked()) {
				cardType = "0";
			}
			if (cardXRadio.isChecked()) {
				cardType = "1";
			}
			// Only type 1 outside reset mode checks the expiry and passes it to encryptCardData;
			// every other case encrypts with the PAN alone.
			if (resetMode) {
				if (!PosConfig.getInstance().encryptCardData(this, PosConfig.getInstance().maskedPan, null, null))
					return;
			} else if (cardType.equalsIgnoreCase("1")) {
				if (!PosConfig.getInstance().checkExpiry(this, validDateInput.getText().toString()) || !PosConfig
						.getInstance().encryptCardData(this, PosConfig.getInstance().maskedPan, validDateInput.getText().toString(), null)) {
					return;
				}
			} 
			else {
				if (!PosConfig.getInstance().encryptCardData(this, PosConfig.getInstance().maskedPan, null, null))
					return;
			}
			
			if (resetMode == false) {
				map.put("ver_id", PosConfig.getInstance().productCode);
			}
			map.put("cust_id", PosConfig.getInstance().custId);
			map.put("term_ksn", PosConfig.getInstance().ksn);
			map.put("card_type", cardType);
			map.put("card_no", PosConfig.getInstance().maskedPan);
			// Cleared after it is copied into card_no, and nothing later in this method reads
			// maskedPan. If the expiry or CVV2 check below then fails, the method returns with the
			// PAN already cleared.
			PosConfig.getInstance().resetMaskedPan();
			if (resetMode == false) {
				map.put("bank_code", serialInput.getText().toString());
			}
			map.put("encry_type", PosConfig.getInstance().feeCode);
			map.put("enc_tracks", PosConfig.getInstance().cardData);
			if (cardType.equalsIgnoreCase("1")) {
				if (!PosConfig.getInstance().checkExpiry(
						this, validDateInput.getText()
								.toString()))
					return;

				if (!PosConfig.getInstance().checkCvv2(this,
						cvn2Input.getText().toString()))
					return;
				map.put("validate_date", validDateInput.getText()
						.toString());
				map.put("cvn2", cvn2Input.getText().toString());
			}
			map.put("cust_name", nameInput.getText().toString());
			map.put("cert_type", "0");
			map.put("cert_no", idNumberInput.getText()
					.toString().toUpperCase());
			map.put("mobile", phoneInput.getText().toString());
			// Reset mode sends the new password as new_card_passwd. Otherwise card_passwd is built
			// from PosConfig's formatted pay password and card_data_standard is added. Both append
			// userPayKey before CryptoHelper.encrypt.
			if (resetMode == true) {
				map.put("new_card_passwd",
						CryptoHelper.encrypt(passwordInput
								.getText().toString()
								+ PosConfig.getInstance().userPayKey));
			} else {
				map.put("card_passwd",
						CryptoHelper.encrypt(PosConfig
								.getInstance().formatUserPayPwd()
								+ PosConfig.getInstance().userPayKey));
				map.put("card_data_standard", cardDataStandard);
			}
			new ValidateTask(this, this).execute(new Map[] { map });
			break;
		}
	}
}
