/*
 * Requests the next page of card records when the load-more button is clicked. It puts a loading
 * text on the button and builds an ordered request map from PosConfig and the static page counter.
 * It then runs a CardSearchTask, which appends the returned page to the list.
 */
package com.jalrinor.pay;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

final class CardLoadMoreListener
    implements android.view.View.OnClickListener
{
    final SearchCardActivity activity;

    CardLoadMoreListener(SearchCardActivity searchcardactivity)
    {
        activity = searchcardactivity;
    }

    public final void onClick(View view)
    {
        activity.loadMoreButton.setText("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
        Map map = new LinkedHashMap();
        map.put("cust_id", PosConfig.getInstance().custId);
        // A KSN that is null or shorter than 12 characters is sent as "0".
        if(PosConfig.getInstance().ksn == null || PosConfig.getInstance().ksn.length() < 12)
            map.put("term_ksn", "0");
        else
            map.put("term_ksn", PosConfig.getInstance().ksn);
        map.put("num_per_page", String.valueOf(6));
        // The shared static counter is incremented before the request and never rolled back here.
        // For example, a counter of 1 sends page_num "2", even if an earlier request failed.
        SearchCardActivity.pageNum = SearchCardActivity.pageNum + 1;
        map.put("page_num", String.valueOf(SearchCardActivity.pageNum));
        (new CardSearchTask(activity, activity)).execute(new Map[] {
            map
        });
    }
}
