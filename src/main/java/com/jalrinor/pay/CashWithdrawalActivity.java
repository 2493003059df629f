/*
 * Offers T1 and T0 withdrawals. onCreate starts a WithdrawalBalanceTask with ver_id and cust_id.
 * Each withdraw button opens CreditWithdrawalActivity with that option's amount and fee type, and
 * a RESULT_OK from it closes this screen too.
 */
package com.jalrinor.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

public class CashWithdrawalActivity extends BaseActivity implements View.OnClickListener {

	TextView balanceT1Text;
	TextView balanceT0Text;
	Button t1Button;
	Button t0Button;
	/**
	 * onClick reads these fields and drops the first character of each amount before checking it.
	 */
	String amountT1;
	String amountT0;
	String feeTypeT1;
	String feeTypeT0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both withdrawal launches use request code 1, so either one returning RESULT_OK finishes
		// this screen.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				this.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcash_t1:
			String tempamount = amountT1.substring(1);
			// The toCents result is compared as text with "0", so only an amount converting to
			// exactly "0" is refused with a toast.
			if (PosConfig.getInstance().toCents(tempamount).compareToIgnoreCase("0") == 0) {
				Toast.makeText(CashWithdrawalActivity.this, "结算金额为0", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent1 = new Intent(this, CreditWithdrawalActivity.class);
			intent1.putExtra("amount", amountT1);
			intent1.putExtra("fee_type", feeTypeT1);
			startActivityForResult(intent1, 1);
			break;
		case R.id.btn_getcash_t0:
			String tempamount2 = amountT0.substring(1);
			if (PosConfig.getInstance().toCents(tempamount2).compareToIgnoreCase("0") == 0) {
				Toast.makeText(CashWithdrawalActivity.this, "结算金额为0", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent2 = new Intent(this, CreditWithdrawalActivity.class);
			intent2.putExtra("amount", amountT0);
			intent2.putExtra("fee_type", feeTypeT0);
			startActivityForResult(intent2, 1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashwithdrawal);
		setTitle(R.string.withdrawal_mgr);
		balanceT1Text = (TextView) findViewById(R.id.txtBalance_tft_t1);
		balanceT0Text = (TextView) findViewById(R.id.txtBalance_tft_t0);

		t0Button = (Button) findViewById(R.id.btn_getcash_t0);
		t1Button = (Button) findViewById(R.id.btn_getcash_t1);
		t1Button.setOnClickListener(this);
		t0Button.setOnClickListener(this);

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("ver_id", PosConfig.getInstance().productCode);
		params.put("cust_id", PosConfig.getInstance().custId);
		WithdrawalBalanceTask balanceQuery = new WithdrawalBalanceTask(CashWithdrawalActivity.this, CashWithdrawalActivity.this);
		balanceQuery.execute(new Map[] { params });
	}
}
