package com.jalrinor.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class BalanceCheckActivity extends BaseActivity {

	TextView balanceT1View;
	TextView balanceT0View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balancecheck);
		setSignedVisible(View.VISIBLE);
		setTitle(R.string.userinq_mgr);

		balanceT1View = (TextView) findViewById(R.id.notation_swipe1);
		balanceT1View.setText("¥");

		balanceT0View = (TextView) findViewById(R.id.amt_t0_tft);
		balanceT0View.setText("¥");

		// When the fee type can be set, both balance views stay visible. Otherwise fee type 7 (T+0)
		// keeps only the T0 view, and any other fee type keeps only the T1 view.
		if (PosConfig.getInstance().isFeeSettable()) {

		} else {
			if (PosConfig.getInstance().isT0FeeType()) {
				balanceT1View.setVisibility(View.GONE);
			} else {
				balanceT0View.setVisibility(View.GONE);
			}
		}

		// LinkedHashMap keeps ver_id before cust_id in iteration order.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("ver_id", PosConfig.getInstance().productCode);
		params.put("cust_id", PosConfig.getInstance().custId);

		BalanceQueryTask balanceQuery = new BalanceQueryTask(BalanceCheckActivity.this, BalanceCheckActivity.this);
		balanceQuery.execute(new Map[] { params });
	}
}
