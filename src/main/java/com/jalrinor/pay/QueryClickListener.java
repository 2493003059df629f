/*
 * Starts a record query on the date chooser from its current widgets. It reads the spinner index,
 * the date range and the fee type and stores them on the activity for LoadMoreListener to reuse.
 * It then runs a RecordQueryTask with a page size of 6.
 */
package com.jalrinor.pay;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

final class QueryClickListener implements View.OnClickListener {
	
	final DateChooserActivity activity;

	QueryClickListener(DateChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView) {
		activity.selectedIndex = activity.spinner.getSelectedItemPosition();
		Map map = new LinkedHashMap();
		map.put("ver_id", PosConfig.getInstance().productCode);
		map.put("cust_id", PosConfig.getInstance().custId);
		activity.selectedStart = activity.dateStartEditText.getText().toString();
		activity.selectedEnd = activity.dateEndEditText.getText().toString();
		
		if (activity.selectedIndex == 0) {
			map.put("ord_status", "");
			map.put("ord_begin_date", activity.selectedStart);
			map.put("ord_end_date", activity.selectedEnd);
			
		} else {
			map.put("begin_date", activity.selectedStart);
			map.put("end_date", activity.selectedEnd);
			
		}
		map.put("num_per_page", String.valueOf(6));
		// Sends the activity's current pageNo as it stands; LoadMoreListener raises it by one on
		// each click.
		map.put("page_num", String.valueOf(activity.pageNo));
		activity.type = activity.feeSpinner.getSelectedItemPosition();
		// Fee spinner position 1 sends fee type 7, position 2 sends 1, and every other position
		// sends all.
		if (activity.type == 1) {
			map.put("fee_type", "7");
		} else if (activity.type == 2) {
			map.put("fee_type", "1");
		} else {
			map.put("fee_type", "all");
		}
		new RecordQueryTask(this.activity, this.activity).execute(new Map[] { map });
	}
	
}
