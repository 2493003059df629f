/*
 * Shows the common-questions screen. It fills the layout's title, puts the shared PosConfig help
 * text in the body and hands the back button to ProblemCloseListener.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ProblemActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.problem);
		((TextView)findViewById(R.id.update_text)).setText("常见问题");
		((TextView)findViewById(R.id.help_info)).setText(PosConfig.getInstance().helpInfo);
		findViewById(R.id.back).setOnClickListener(new ProblemCloseListener(this));
	}
}
