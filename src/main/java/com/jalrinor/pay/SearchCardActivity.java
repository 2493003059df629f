/*
 * Lists the customer's cards page by page. onCreate resets the shared page counter and asks
 * CardSearchTask for page 1, six cards at a time. A load-more footer under the list hands further
 * pages to CardLoadMoreListener.
 */
package com.jalrinor.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

public class SearchCardActivity extends BaseActivity {
	View footerView;
	Button loadMoreButton;
	ListView listView;
	boolean loading = false;
	CardListAdapter adapter = null;
	boolean hasMore = true;
	/**
	 * Static, so the page number is shared by all instances; onCreate starts it again at 1.
	 */
	static int pageNum = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.serchcard);
		footerView = this.getLayoutInflater().inflate(R.layout.loadmore, null);
		listView = (ListView)this.findViewById(R.id.list);
		loadMoreButton = (Button)footerView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new CardLoadMoreListener(this));
		OkClickListener listener = new OkClickListener(this);
		this.findViewById(R.id.ok).setOnClickListener(listener);

		pageNum = 1;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("cust_id", PosConfig.getInstance().custId);
		// A key that is missing or shorter than 12 characters is sent as "0"; for example, a
		// 5-character key becomes "0".
		if(PosConfig.getInstance().ksn != null && PosConfig.getInstance().ksn.length() >= 12)params.put("term_ksn", PosConfig.getInstance().ksn);
		else params.put("term_ksn", "0");
		params.put("num_per_page", String.valueOf(6));
		params.put("page_num", String.valueOf(pageNum));

		listView = (ListView)this.findViewById(R.id.list);
		// The footer is added before the task starts, so it is already in place when results
		// arrive.
		listView.addFooterView(footerView);
		new CardSearchTask(this, this).execute(new Map[] { params });
	}
}
