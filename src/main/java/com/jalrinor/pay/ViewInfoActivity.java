/*
 * Shows the merchant's profile and verification status, with a button to change them. onCreate
 * requests the profile for the custId in PosConfig through ViewInfoTask, and fillInfo writes the
 * returned fields to the text views. The change button opens ModifyInfoActivity only when
 * PosConfig reports the phone as bound. Otherwise it shows PosConfig's status message as a confirm
 * dialog or a tip.
 */
package com.jalrinor.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class ViewInfoActivity extends BaseActivity implements View.OnClickListener {

	TextView nameView;
	TextView bankNoView;
	TextView bankView;
	TextView certNoView;
	TextView mobileView;
	TextView statusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewinfo);
		setTitle("查看商户资料");
		setSignedVisible(View.VISIBLE);
		nameView = ((TextView) findViewById(R.id.name));
		bankNoView = ((TextView) findViewById(R.id.bank_no));
		bankView = ((TextView) findViewById(R.id.bank));
		certNoView = ((TextView) findViewById(R.id.card_no));
		mobileView = ((TextView) findViewById(R.id.mobile));
		statusView = ((TextView) findViewById(R.id.status));
		findViewById(R.id.change).setOnClickListener(this);
    	// Until the profile arrives, the change button is hidden for status 2 or 4 and shown
    	// otherwise. fillInfo then applies a wider rule.
    	if (PosConfig.getInstance().custStatus == 2) {
    		findViewById(R.id.change).setVisibility(View.GONE);
		} else if (PosConfig.getInstance().custStatus == 4) {
			findViewById(R.id.change).setVisibility(View.GONE);
		} else {
			findViewById(R.id.change).setVisibility(View.VISIBLE);
		}
		Map localMap = new LinkedHashMap();
		localMap.put("cust_id", PosConfig.getInstance().custId);
		new ViewInfoTask(this, this).execute(new Map[] { localMap });
	}

	/**
	 * Each value in info is cast to CharSequence before setText, so values must be strings or
	 * null. Statuses not listed below, such as 3, leave the status text as it was.
	 */
	final void fillInfo(Map info) {
		nameView.setText((CharSequence) info.get("cust_name"));
		bankNoView.setText((CharSequence) info.get("card_no"));
		bankView.setText((CharSequence) info.get("bank_code"));
		certNoView.setText((CharSequence) info.get("cert_no"));
		mobileView.setText((CharSequence) info.get("mobile"));
		if (PosConfig.getInstance().custStatus == 0) {
			statusView.setText("上传身份证,进行实名认证");
		} else if (PosConfig.getInstance().custStatus == 1) {
			statusView.setText("身份证验证已通过但银行卡验证未通过");
		} else if (PosConfig.getInstance().custStatus == 2) {
			statusView.setText("实名认证已通过");
		} else if (PosConfig.getInstance().custStatus == 4) {
			statusView.setText("正在审核,不能修改资料");
		} else if (PosConfig.getInstance().custStatus == 5) {
			statusView.setText("身份证已上传,等待审核");
		} else if (PosConfig.getInstance().custStatus == 6) {
			statusView.setText("审核后,银行卡验证未通过");
		} else if (PosConfig.getInstance().custStatus == 7) {
			statusView.setText("审核后,身份证未通过");
		} else if (PosConfig.getInstance().custStatus == 8) {
			statusView.setText("商户认证状态异(08)");
		} else if (PosConfig.getInstance().custStatus == 9) {
			statusView.setText("商户认证状态异(09)");
		} else if (PosConfig.getInstance().custStatus == 10) {
			statusView.setText("商户认证状态异(10)");
		} else if (PosConfig.getInstance().custStatus == 11) {
			statusView.setText("商户认证状态异(11)");
		}
		// The change button stays hidden for 2, 4 and 8 to 11 and is shown for every other status,
		// for example 0, 1, 3 and 5 to 7.
		if (PosConfig.getInstance().custStatus != 2 && PosConfig.getInstance().custStatus != 4 && PosConfig.getInstance().custStatus != 8 && PosConfig.getInstance().custStatus != 9 && PosConfig.getInstance().custStatus != 10 && PosConfig.getInstance().custStatus != 11) {
			findViewById(R.id.change).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.change).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change:
			if (!PosConfig.getInstance().isPhoneBound()) {
				// isImeiMismatch decides between a confirm dialog and a plain tip for the same
				// status message.
				if (PosConfig.getInstance().isImeiMismatch()) {
					showConfirm(this, PosConfig.getInstance().statusMessage);
				} else {
					showTip(this, -1, PosConfig.getInstance().statusMessage, false);
				}
			} else {
				startActivity(new Intent(this, ModifyInfoActivity.class));
			}
			break;
		}
	}
}
