/*
 * Confirms a withdrawal of an amount taken from the intent or saved state, together with a fee
 * type. The submit button disables both buttons and sends ver_id, cust_id, a fixed term_ksn of
 * "0", the amount in cents and the fee type through WithdrawalTask. showAlert shows a
 * non-cancelable message whose confirm button runs WithdrawalCloseListener.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 提现
 * 
 * 
 */
public class CreditWithdrawalActivity extends Activity implements
		View.OnClickListener {

	// Fields.
	TextView amountView;

	ProgressBar progressBar;

	/** Fields. */
	String amount;
	String feeType;

	// Show alert dialog.
	public final void showAlert(Context context, String message) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setIcon(R.drawable.tip).setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确认", new WithdrawalCloseListener(this))
				.show();
	}

	// Button click.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn_wdr:
			finish();
			break;

		case R.id.submit_btn_wdr:
			findViewById(R.id.cancel_btn_wdr).setEnabled(false);
			// Both buttons stay disabled afterwards, so a second tap cannot send a second request
			// from this screen.
			findViewById(R.id.submit_btn_wdr).setEnabled(false);

			Map<String, String> paraMap = new LinkedHashMap<String, String>();
			paraMap.put("ver_id", PosConfig.getInstance().productCode);
			paraMap.put("cust_id", PosConfig.getInstance().custId);
			paraMap.put("term_ksn", "0");
			// The first character of amount is dropped before conversion to cents, while the
			// on-screen text shows the whole string.
			paraMap.put("withdraw_amt", PosConfig.toCents(amount.substring(1)));
			paraMap.put("fee_type", feeType);

			WithdrawalTask task = new WithdrawalTask(
					CreditWithdrawalActivity.this);
			task.execute(new Map[] { paraMap });
			break;
		}
	}

	@Override
	protected void onCreate(Bundle b) {

		super.onCreate(b);
		setContentView(R.layout.withdrawal);
		if (b != null) {
			amount = b.getString("amount");
			feeType = b.getString("fee_type");
		}
		else {
			amount = this.getIntent().getStringExtra("amount");
			feeType = this.getIntent().getStringExtra("fee_type");
		}
		amountView = (TextView) findViewById(R.id.amount_wdr);
		amountView.setText("确定提取" + amount + "元");

		progressBar = (ProgressBar) findViewById(R.id.progress_wdr);
		progressBar.setVisibility(View.GONE);

		findViewById(R.id.cancel_btn_wdr).setOnClickListener(this);
		findViewById(R.id.submit_btn_wdr).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved on every pass, unlike the consume screen. A rebuilt screen shows the same
		// confirmation, and nothing is sent until submit is tapped.
		outState.putString("amount", amount);
		outState.putString("fee_type", feeType);
	}

}
