/*
 * Fetches the next page of records for the date chooser. It rebuilds the request from the filters
 * QueryClickListener saved on the activity, not from the current widgets, so the new page matches
 * the first query even if the inputs were edited since.
 */
package com.jalrinor.pay;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

final class LoadMoreListener implements View.OnClickListener {
	
	final DateChooserActivity activity;

	LoadMoreListener(DateChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView) {
		this.activity.loadMoreButton.setText("正在加载中...");
		Map map = new LinkedHashMap();
		map.put("ver_id", PosConfig.getInstance().productCode);
		map.put("cust_id", PosConfig.getInstance().custId);
		
		// Index 0 sends the order-date keys with an empty status, and any other index sends plain
		// begin and end date keys.
		if (activity.selectedIndex == 0) {
			map.put("ord_status", "");
			map.put("ord_begin_date", activity.selectedStart);
			map.put("ord_end_date", activity.selectedEnd);
			
		} else {
			map.put("begin_date", activity.selectedStart);
			map.put("end_date", activity.selectedEnd);
			
		}
		map.put("num_per_page", String.valueOf(6));
		// The page number goes up before sending, so after page 1 the first click asks for page 2,
		// the next for page 3.
		activity.pageNo = activity.pageNo + 1;
		map.put("page_num", String.valueOf(this.activity.pageNo));
		// the fee type of the first query, as QueryClickListener sends it
		map.put("fee_type", activity.type == 1 ? "7" : activity.type == 2 ? "1" : "all");
		new RecordQueryTask(this.activity, this.activity).execute(new Map[] { map });
	}
}
