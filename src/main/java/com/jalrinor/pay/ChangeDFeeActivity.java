/*
 * Shows the current fee type text from PosConfig next to a fee type spinner. The commit button
 * gets a ChangeFeeClickListener and the cancel button a FinishClickListener, both built with this
 * activity, which is how the choice is applied or dropped.
 */
package com.jalrinor.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

public class ChangeDFeeActivity extends BaseActivity {

	int selectedFee = 0;
	Spinner feeTypeSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changedfee);
		showBackground();
		setSignedVisible(View.VISIBLE);
		setTitle(R.string.change_dfee);
		TextView dfee_str = (TextView) findViewById(R.id.dfee_str);
		// This view shows feeTypeText.
		dfee_str.setText(PosConfig.getInstance().feeTypeText);
		feeTypeSpinner = (Spinner) findViewById(R.id.set_fee_type);
		findViewById(R.id.commit_feetypechooer).setOnClickListener(new ChangeFeeClickListener(this));
		FinishClickListener listener = new FinishClickListener(this);
		findViewById(R.id.cancle_feetypechooer).setOnClickListener(listener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
