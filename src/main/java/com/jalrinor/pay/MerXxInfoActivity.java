/*
 * Opens with placeholder text, requests merchant details with the version and customer id through
 * MerchantInfoTask, and showCustomerContent later replaces the text with the cust_content field.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class MerXxInfoActivity extends Activity {
	TextView infoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem);
		((TextView) findViewById(R.id.update_text)).setText("商户详细信息");

		infoView = (TextView) findViewById(R.id.help_info);
		infoView.setText("查询商户详细信息中");

		findViewById(R.id.back).setOnClickListener(new CloseClickListener(this));

		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("ver_id", PosConfig.getInstance().productCode );
		data.put("cust_id", PosConfig.getInstance().custId);
		new MerchantInfoTask(this, this).execute(new Map[] { data });
	}

	/**
	 * If the map has no cust_content key, get returns null and the view shows empty text.
	 */
	final void showCustomerContent(Map<String, String> fields) {
        infoView.setText((CharSequence)(fields.get("cust_content")));
    }

}
