/*
 * Supplies a SearchCardActivity list with rows built from card records, each record a Map of
 * string fields. getView reuses row views through a CardViewHolder kept in the view's tag. It maps
 * the card_status code to one of four labels and writes the status, bank, card number and customer
 * name, each after a label prefix. addRecords appends a later page to the same list, and because
 * it does not notify observers, callers must call notifyDataSetChanged for the list to redraw.
 */
package com.jalrinor.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public final class CardListAdapter extends BaseAdapter
{
    final SearchCardActivity activity;
    LayoutInflater inflater;
    /**
     * The constructor stores the caller's list reference without copying, so addRecords grows that
     * same list.
     */
    ArrayList records;

    public CardListAdapter(SearchCardActivity searchcardactivity, ArrayList arraylist, Context context)
    {
        activity = searchcardactivity;
        records = arraylist;
        inflater = LayoutInflater.from(context);
    }

    public final void addRecords(ArrayList arraylist)
    {
        // No observers are notified here; CardSearchTask calls notifyDataSetChanged right after
        // this.
        records.addAll(arraylist);
    }

    public final int getCount()
    {
        return records.size();
    }

    public final Object getItem(int i)
    {
        records.get(i);
        return null;
    }

    public final long getItemId(int i)
    {
        // The row position doubles as the id.
        return (long)i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        CardViewHolder cardviewholder;
        // A null convertView means there is no recycled row to reuse, so one is inflated and its
        // four TextViews are cached in a holder on the tag. Recycled rows then skip findViewById.
        if(view == null)
        {
            view = inflater.inflate(R.layout.cardrecord_item, null);
            cardviewholder = new CardViewHolder(this);
            cardviewholder.statusView = (TextView)view.findViewById(R.id.card_status);
            cardviewholder.bankCodeView = (TextView)view.findViewById(R.id.bank_code);
            cardviewholder.cardNoView = (TextView)view.findViewById(R.id.card_no);
            cardviewholder.custNameView = (TextView)view.findViewById(R.id.cust_name);
            view.setTag(cardviewholder);
        } else
        {
            cardviewholder = (CardViewHolder)view.getTag();
        }
        // The activity title is set again on every row bind.
        activity.setTitle("\u67e5\u8be2\u6d88\u8d39\u5361");
        Map map = (Map)records.get(i);
        // card_status must be present, because a missing key gives null and s.equals throws. Codes
        // "0" to "3" get labels; any other value leaves s null, and StringBuilder.append(null)
        // then prints "null" after the prefix.
        String s = (String)map.get("card_status");
        if(s.equals("0"))
            s = "\u8be5\u5361\u672a\u505a\u8fc7\u4efb\u4f55\u4ea4\u6613";
        else
        if(s.equals("1"))
            s = "\u5361\u5df2\u767b\u8bb0\u4e14\u4ea4\u6613\u6210\u529f";
        else
        if(s.equals("2"))
            s = "\u5361\u767b\u8bb0\u4f46\u4ea4\u6613\u5931\u8d25";
        else
        if(s.equals("3"))
            s = "\u8be5\u5361\u672a\u767b\u8bb0";
        else
            s = null;
        cardviewholder.statusView.setText((new StringBuilder("\u652f\u4ed8\u5361\u6d88\u8d39\u72b6\u6001:")).append(s).toString());
        // A missing bank_code, card_no or cust_name key shows as "null" after its prefix.
        cardviewholder.bankCodeView.setText((new StringBuilder("\u5f00\u6237\u884c:")).append((String)map.get("bank_code")).toString());
        cardviewholder.cardNoView.setText((new StringBuilder("\u94f6\u884c\u5361\u53f7:")).append((String)map.get("card_no")).toString());
        cardviewholder.custNameView.setText((new StringBuilder("\u7528\u6237\u540d\u79f0:")).append((String)map.get("cust_name")).toString());
        return view;
    }
}
