/*
 * Shows the registration agreement text from PosConfig's regPact in the content view, and the ok
 * button gets an AgreeFinishListener built with this activity.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class AgreeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agree);
		TextView textview = (TextView) findViewById(R.id.content);
		textview.setText(PosConfig.getInstance().regPact);
		((Button) findViewById(R.id.ok)).setOnClickListener(new AgreeFinishListener(this));
	}

}
