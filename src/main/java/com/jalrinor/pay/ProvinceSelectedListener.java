package com.jalrinor.pay;

import android.view.View;
import android.widget.AdapterView;

/**
 * Ids 0–3 disable remarkText. This matches BankInfoClickListener2, which leaves that field out of
 * serialNo for those ids.
 */
final class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
	final RegisterActivity activity;

	ProvinceSelectedListener(RegisterActivity activity) {
		this.activity = activity;
	}

	public final void onItemSelected(AdapterView adapterview, View view, int i,
			long l) {
		if (l != 0L && l != 1L && l != 2L && l != 3L) {
			activity.remarkText
					.setEnabled(true);
			return;
		} else {
			activity.remarkText
					.setEnabled(false);
			return;
		}
	}

	public final void onNothingSelected(AdapterView adapterview) {
	}
}
