/*
 * Works as a menu of account actions: onClick switches on the view id and starts the matching
 * activity for each of the five buttons. The fee change entry is made visible only when PosConfig
 * allows setting the fee type.
 */
package com.jalrinor.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ChangeInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Uses plain startActivity, so this menu stays beneath each opened screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepwd:
			startActivity(new Intent(this, ModifyPwdActivity.class));
			break;
		case R.id.resetpwd:
			startActivity(new Intent(this, MerChangeBlindPhoneActivity.class));
			break;
		case R.id.serchcard:
			startActivity(new Intent(this, SearchCardActivity.class));
			break;
		case R.id.viewinfo:
			startActivity(new Intent(this, ViewInfoActivity.class));
			break;
		case R.id.changeDFee:
			startActivity(new Intent(this, ChangeDFeeActivity.class));
			break;
		// Ids not registered in onCreate end up here and do nothing.
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeinfo);
		setTitle(R.string.changeinfo);
		setSignedVisible(View.VISIBLE);

		findViewById(R.id.viewinfo).setOnClickListener(this);
		findViewById(R.id.changepwd).setOnClickListener(this);
		findViewById(R.id.resetpwd).setOnClickListener(this);
		findViewById(R.id.serchcard).setOnClickListener(this);
		findViewById(R.id.changeDFee).setOnClickListener(this);

		// changeDFee is made visible only when the fee type can be set. Otherwise it keeps its layout
		// visibility.
		if (PosConfig.getInstance().isFeeSettable()) {
			findViewById(R.id.changeDFee).setVisibility(View.VISIBLE);
		} 	
	}
}
