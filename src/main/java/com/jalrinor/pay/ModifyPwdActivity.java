/*
 * Changes the login password. Commit checks the old password with checkPin and the new pair with
 * checkLoginPin. It then sends the customer id with the old and new passwords, each hashed as MD5
 * of the text plus operKey, through ModifyPwdTask. The reset button opens ResetPwdActivity only
 * when the phone is bound. Otherwise it shows the same confirm or tip as LoginActivity.checkLogin.
 */
package com.jalrinor.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModifyPwdActivity extends BaseActivity implements
		View.OnClickListener {

	TextView accountLabel, oldPwdLabel, newPwdLabel, againPwdLabel;
	TextView accountNumberView;
	EditText newPwdInput, againPwdInput, oldPwdInput;
	Button commitButton, resetButton;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_modifypwd:
			PosConfig.getInstance();
			// Both static checks get this activity as their context; the request map is built only
			// when both return true.
			if (PosConfig.checkPin(this, oldPwdInput.getText().toString())) {
				PosConfig.getInstance();
				if (PosConfig.checkLoginPin(this,
								newPwdInput.getText().toString(),
								againPwdInput.getText().toString())) {
					Map<String, String> data = new LinkedHashMap<String, String>();
					data.put("cust_id", PosConfig.getInstance().custId);
					// Each password takes the same MD5(text + operKey) form that the login screen
					// sends.
					data.put("ori_login_passwd",
							CryptoHelper.md5(oldPwdInput.getText()
									.toString()
									+ PosConfig.getInstance().operKey));
					data.put("new_login_passwd",
							CryptoHelper.md5(newPwdInput.getText()
									.toString()
									+ PosConfig.getInstance().operKey));

					new ModifyPwdTask(this, this).execute(data);
				}
			}
			break;
		case R.id.reset_modifypwd:
			// An unbound phone returns early, before ResetPwdActivity is started.
			if (!PosConfig.getInstance().isPhoneBound()) {
				if (PosConfig.getInstance().isImeiMismatch()) {
					showConfirm(this, PosConfig.getInstance().statusMessage);
				} else {
					showTip(this, -1, PosConfig.getInstance().statusMessage, false);
				}
				return;
			}

			Intent intent = new Intent(this, ResetPwdActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypwd);
		setTitle(R.string.title_modifypwd);

		accountLabel = (TextView) findViewById(R.id.account_modifypwd);
		// The four labels are drawn fake bold through their Paint instead of a bold typeface.
		accountLabel.getPaint().setFakeBoldText(true);
		oldPwdLabel = (TextView) findViewById(R.id.oldpwd_modifypwd);
		oldPwdLabel.getPaint().setFakeBoldText(true);
		newPwdLabel = (TextView) findViewById(R.id.newpwd_modifypwd);
		newPwdLabel.getPaint().setFakeBoldText(true);
		againPwdLabel = (TextView) findViewById(R.id.again_modifypwd);
		againPwdLabel.getPaint().setFakeBoldText(true);

		accountNumberView = (TextView) findViewById(R.id.modifypwd_account_number);

		newPwdInput = (EditText) findViewById(R.id.newpwd_input);
		againPwdInput = (EditText) findViewById(R.id.againinput_modify);
		oldPwdInput = (EditText) findViewById(R.id.oldpwd_input);

		commitButton = (Button) findViewById(R.id.commit_modifypwd);
		resetButton = (Button) findViewById(R.id.reset_modifypwd);
		commitButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
