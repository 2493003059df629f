/*
 * Shows the receiver-information layout under the C2C title and hands its confirm button to
 * ReceiverInfoCloseListener.
 */
package com.jalrinor.pay;

import android.os.Bundle;

public class ReceiverInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.receiverinfo);
		this.setTitle(R.string.title_c2c);
		findViewById(R.id.c2c_confirm).setOnClickListener(new ReceiverInfoCloseListener(this));
	}
}
