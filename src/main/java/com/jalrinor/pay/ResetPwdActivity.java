/*
 * Resets the password from a swiped card. While resumed, it listens for the data and timeout
 * broadcasts and turns swiping on, and onPause undoes both. The commit button starts disabled
 * here. Once encryptCardData accepts the card number, ResetPwdTask receives the customer id,
 * terminal key, masked number and encrypted card data.
 */
package com.jalrinor.pay;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
	Button commitButton, resetButton;
	TextView accountText;
	private ResetPwdReceiver receiver;
	@Override
	public void onClick(View v) {
		if(v == commitButton) {
			PosConfig config = PosConfig.getInstance();
			if(config.encryptCardData(this,accountText.getText().toString(), null, null)) {
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("cust_id", config.custId);
				params.put("term_ksn", config.ksn);
				params.put("card_no", config.maskedPan);
				params.put("encry_type", config.feeCode);
				params.put("enc_tracks", config.cardData);
				// The masked number is already in the map as a String, so clearing it in the
				// shared config does not change what is sent.
				config.resetMaskedPan();
				new ResetPwdTask(this, this).execute(new Map[] { params });
			}
		} else {
			this.finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.resetpwd);
		this.setTitle(R.string.title_modifypwd);
		commitButton = (Button)this.findViewById(R.id.commit_modifypwd);
		resetButton = (Button)this.findViewById(R.id.reset_modifypwd);
		accountText = (TextView)this.findViewById(R.id.modifypwd_account_number);
		commitButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		commitButton.setEnabled(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause(){
		super.onPause();
		// The null check and reset keep an unbalanced onPause from unregistering the same receiver
		// twice.
		if(receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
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
		receiver = new ResetPwdReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalrinor.pay.ACTION_DATA");
		filter.addAction("com.jalrinor.pay.ACTION_TIMEOUT");
		this.registerReceiver(receiver, filter);
		MyApplication.getInstance().setSwipe(true);
	}

}
