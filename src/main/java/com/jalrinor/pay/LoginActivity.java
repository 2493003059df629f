/*
 * Runs the login screen, which has two modes. In swipe mode, LoginReceiver listens for the
 * ACTION_DATA and ACTION_TIMEOUT broadcasts, and application swiping is on. In find mode, the
 * phone number and password are typed and sent through LoginTask. The find_back button enters find
 * mode on its first press and submits the form on later presses. BACK leaves find mode, or,
 * outside it, makes onDestroy end the process. A successful return from registration opens
 * ManagerActivity.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private EditText accountInput, passwordInput;

	/**
	 * True while the typed-login panel (level_b) is shown; onResume, onKeyDown and onClick all
	 * branch on it to decide whether the swipe receiver should be registered.
	 */
	protected boolean inFindMode = false;
	boolean visible = true;
	/**
	 * Set only when BACK is pressed outside find mode, so only that route makes onDestroy
	 * terminate the application and call System.exit(0).
	 */
	private boolean exitOnDestroy = false;
	ProgressDialog progressDialog = null;

	/**
	 * Non-null only while registered; every unregister path nulls it afterwards, and onPause
	 * checks for null, so the receiver is never unregistered twice.
	 */
	private LoginReceiver swipeReceiver;

	/**
	 * Returns true only when the phone is bound; otherwise it shows statusMessage, as a confirm
	 * dialog on an IMEI mismatch or as a tip in all other cases.
	 */
	public final boolean checkLogin() {
		if (!PosConfig.getInstance().isPhoneBound()) {
			if (PosConfig.getInstance().isImeiMismatch()) {
				showConfirm(this, PosConfig.getInstance().statusMessage);
			} else {
				showTip(this, -1, PosConfig.getInstance().statusMessage, false);
			}
			return false;
		}
		return true;
	}

	public Handler handler = new LoginHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one onClick uses for RegisterActivity; only RESULT_OK moves on to
		// ManagerActivity, and finish() keeps this screen off the back stack.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, ManagerActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_account:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.find_back:
			if (inFindMode) {
				Map<String, String> data = new LinkedHashMap<String, String>();
				data.put("ver_id", PosConfig.getInstance().productCode);
				data.put("oper_id", PosConfig.getInstance().operatorId);
				data.put("mobile", accountInput.getText().toString());
				// The password is sent as the MD5 of the typed text with operKey appended, never
				// as the typed text itself.
				data.put("login_passwd", CryptoHelper.md5(passwordInput.getText().toString()+PosConfig.getInstance().operKey));
				data.put("imei", PosConfig.getInstance().deviceImei);


				String account = accountInput.getText().toString();
				String pwd = passwordInput.getText().toString();

				// The account needs at least 11 characters and the password at least 6; for
				// example, a 10-digit number shows the account toast and returns before any
				// LoginTask starts.
				if (account == null || account.length()<=0 || account.length()<11) {
					Toast.makeText(this, "帐号输入错误", Toast.LENGTH_SHORT).show();
					return ;
				} else if (pwd == null || pwd.length()<=0 || pwd.length()<6) {
					Toast.makeText(this, "密码输入错误", Toast.LENGTH_SHORT).show();
					return ;
				}

				new LoginTask(this, this).execute(new Map[] { data });
			} else {
				// The first press swaps the panels, relabels the button as login and turns swiping
				// off, so a swipe cannot arrive while the user is typing.
				findViewById(R.id.level_t).setVisibility(View.GONE);
				findViewById(R.id.level_b).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.find_back)).setText(R.string.login);
				inFindMode = true;
				if (swipeReceiver != null) {
					unregisterReceiver(swipeReceiver);
					swipeReceiver = null;
				}

				MyApplication.getInstance().setSwipe(false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		showBackground();
		setTitle(R.string.title_login);
		((Button) findViewById(R.id.create_account)).setOnClickListener(this);
		((Button) findViewById(R.id.find_back)).setOnClickListener(this);
		accountInput = (EditText) findViewById(R.id.reg_account_number);
		passwordInput = (EditText) findViewById(R.id.reg_serial);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (exitOnDestroy) {
			MyApplication.getInstance().onTerminate();
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK in find mode restores the swipe panel and registers the receiver here, because
			// onResume skipped registration while in find mode; returning true keeps the activity
			// open.
			if (inFindMode){
				findViewById(R.id.level_t).setVisibility(View.VISIBLE);
				findViewById(R.id.level_b).setVisibility(View.GONE);
				((TextView) findViewById(R.id.find_back)).setText(R.string.button_find_login);
				inFindMode = false;
				
				swipeReceiver = new LoginReceiver(this);

			    IntentFilter filter = new IntentFilter();
			    filter.addAction("com.jalrinor.pay.ACTION_DATA");
			   	filter.addAction("com.jalrinor.pay.ACTION_TIMEOUT");
			   	registerReceiver(swipeReceiver, filter);
			   
			   	MyApplication.getInstance().setSwipe(true);
			   	
				return true;
			}
			exitOnDestroy = true;
		}		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		visible = false;
		
		// Undoes the registration made in onResume or onKeyDown, so no broadcast reaches a paused
		// screen.
		if (swipeReceiver != null) {
			unregisterReceiver(swipeReceiver);
			swipeReceiver = null;
		}
		
		MyApplication.getInstance().setSwipe(false);	
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		visible = true;

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		visible = true;
		// find mode keeps swiping off; BACK registers the swipe receiver when it leaves find mode
		if (inFindMode) {
			return;
		}
	
		// A fresh receiver is registered on every resume outside find mode; onPause unregisters
		// it.
		swipeReceiver = new LoginReceiver(this);

	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.jalrinor.pay.ACTION_DATA");
	   	filter.addAction("com.jalrinor.pay.ACTION_TIMEOUT");
	   	registerReceiver(swipeReceiver, filter);
	   
		MyApplication.getInstance().setSwipe(true);
	}
}
