package com.jalrinor.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

public class BanksActivity extends Activity implements AdapterView.OnItemClickListener {

	ListView bankList;
	List banks;
	String cardType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bank_list);

		if (savedInstanceState != null) {
			// Saved state takes precedence over the intent. With no card type from either (no card
			// kind chosen yet), the comparison below lists debitBanks, as for "0".
			cardType = savedInstanceState.getString("cardtype");
		} else {
			cardType = getIntent().getStringExtra("cardtype");
		}
		bankList = (ListView) findViewById(R.id.bank_list);
		bankList.setOnItemClickListener(this);

		// Either list being null shows the same toast and leaves the list without an adapter.
		if (PosConfig.getInstance().debitBanks == null) {
			Toast.makeText(this, "获取银行列表失败,请重新登陆获取", Toast.LENGTH_SHORT).show();
		} else if (PosConfig.getInstance().creditBanks == null) {
			Toast.makeText(this, "获取银行列表失败,请重新登陆获取", Toast.LENGTH_SHORT).show();
		} else {
			if (cardType == null || cardType.equalsIgnoreCase("0")) {
				// Entries are separated by '|'. The backslash escape is needed because split takes
				// a regex. Card type "0" selects debitBanks, and any other value selects creditBanks.
				banks = Arrays.asList(PosConfig.getInstance().debitBanks.split("\\|"));
			} else {
				banks = Arrays.asList(PosConfig.getInstance().creditBanks.split("\\|"));
			}

			bankList.setAdapter(new TextListAdapter(banks, this));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cardtype", cardType);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The row position indexes banks directly because the adapter is built from
		// the same list.
		intent.putExtra("bank", (String) banks.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
