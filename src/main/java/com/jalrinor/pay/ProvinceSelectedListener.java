package com.jalrinor.pay;

import android.view.View;
import android.widget.AdapterView;

/**
 * Ids 0–3 disable cityInput. This matches RegisterBankInfoClickListener, which leaves that field out of
 * bankFullName for those ids.
 */
final class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
	final RegisterActivity activity;

	ProvinceSelectedListener(RegisterActivity activity) {
		this.activity = activity;
	}

	public final void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		if (id != 0L && id != 1L && id != 2L && id != 3L) {
			activity.cityInput
					.setEnabled(true);
			return;
		} else {
			activity.cityInput
					.setEnabled(false);
			return;
		}
	}

	public final void onNothingSelected(AdapterView parent) {
	}
}
