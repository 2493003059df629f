/*
 * Shows the announcement screen by reusing the problem layout, setting its heading, filling the
 * body from PosConfig.posPact and finishing through the back control's listener.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GonggaoActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem);
		
		
    	((TextView) findViewById(R.id.update_text)).setText("最新公告");

    	((TextView) findViewById(R.id.help_info)).setText(PosConfig.getInstance().posPact);    	
    	findViewById(R.id.back).setOnClickListener(new GonggaoFinishListener(this));
	}

}
