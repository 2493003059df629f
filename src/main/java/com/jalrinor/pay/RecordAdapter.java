/*
 * Backs the history list in DateChooserActivity, with one Map of record fields per row. It renders
 * payment records when the activity's selectedIndex is 0 and settlement records when it is 1.
 * RecordQueryTask creates it with the first page and appends later pages through addItems followed
 * by notifyDataSetChanged. Rows reuse a RecordViewHolder kept in the view's tag and alternate
 * their background by position. Compact date, time and amount strings are turned into display
 * text.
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

public final class RecordAdapter extends BaseAdapter {

    final DateChooserActivity activity;

    LayoutInflater inflater;
    /**
     * List of Map rows. The caller's list is kept by reference, so addItems also grows that same
     * list.
     */
    ArrayList items;

    public RecordAdapter(DateChooserActivity dateChooserActivity, ArrayList list, Context context) {
        this.activity = dateChooserActivity;
        this.items = list;
        this.inflater = LayoutInflater.from(context);
    }

    public final void addItems(ArrayList list) {
        items.addAll(list);
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int i) {
        items.get(i);
        return null;
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        RecordViewHolder viewHolder = null;
        // A row view is inflated and wired only once; the holder caches its text views so recycled
        // rows skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.record_item, null);
            viewHolder = new RecordViewHolder(this);
            viewHolder.tradeId = (TextView) view.findViewById(R.id.tradeid);
            viewHolder.status = (TextView) view.findViewById(R.id.status);
            viewHolder.amount = (TextView) view.findViewById(R.id.amount);
            viewHolder.fee = (TextView) view.findViewById(R.id.fee);
            viewHolder.bankCard = (TextView) view.findViewById(R.id.bank_card);
            // The fee-type view comes from one of two layout ids by mode, and settlement rows hide
            // the card number. This choice is made only when a view is first inflated, so a
            // recycled view keeps the layout of the mode it was created in.
            if (activity.selectedIndex == 1) {
                viewHolder.bankCard.setVisibility(View.GONE);
                viewHolder.feeType = (TextView) view.findViewById(R.id.fee_type_str1);
                viewHolder.feeType.setVisibility(View.VISIBLE);
            } else {
                viewHolder.feeType = (TextView) view.findViewById(R.id.fee_type_str2);
                viewHolder.feeType.setVisibility(View.VISIBLE);
            }
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RecordViewHolder) view.getTag();
        }

        // Even rows get colour 0, which is fully transparent, and odd rows get 0x55555555, an ARGB
        // grey with alpha 0x55.
        if (i % 2 == 0) {
            view.setBackgroundColor(0);
        } else {
            view.setBackgroundColor(0x55555555);
        }

        String cardNo;
        String feeStr;
        String status;
        if (activity.selectedIndex == 0) {
            activity.setTitle("查看消费历史记录");
            Map map = (Map) items.get(i);
            viewHolder.tradeId.setText((new StringBuilder("流水号:")).append((String) map.get("ord_id")).toString());

            // Status codes "0", "1" and "2" map to three fixed labels; any other value, including
            // null, gives an empty label.
            status = (String) map.get("ord_status");
            if (status != null && status.equalsIgnoreCase("0")) {
                status = "处理中";
            } else if (status != null && status.equalsIgnoreCase("1")) {
                status = "成功";
            } else if (status != null && status.equalsIgnoreCase("2")) {
                status = "失败";
            } else {
                status = "";
            }
            viewHolder.status.setText((new StringBuilder("状态:")).append(status).toString());
            status = (String) map.get("ord_date");
            // ord_date must have at least eight characters; characters 0-3, 4-5 and 6-7 become
            // year, month and day, each followed by a unit character. A null or shorter value
            // throws.
            status = (new StringBuilder(String.valueOf(status.substring(0, 4)))).append("\u5E74").append(status.substring(4, 6)).append("\u6708").append(status.substring(6, 8)).append("\u65E5").toString();
            String s2 = (String) map.get("ord_time");
            // ord_time must have at least six characters in HHmmss form and is shown as HH:mm:ss;
            // for example "093015" becomes "09:30:15".
            s2 = (new StringBuilder(String.valueOf(s2.substring(0, 2)))).append(":").append(s2.substring(2, 4)).append(":").append(s2.substring(4, 6)).toString();
            viewHolder.date.setText((new StringBuilder(String.valueOf(status))).append(" ").append(s2).toString());
            viewHolder.amount.setText((new StringBuilder("收款:")).append(PosConfig.getInstance().formatAmount((String) map.get("ord_amt"))).append("元").toString());
            cardNo = (String) map.get("card_no");
            if (cardNo != null)
                viewHolder.bankCard.setText((new StringBuilder("银行卡号:")).append(cardNo).toString());
            else
                viewHolder.bankCard.setText("\u94F6\u884C\u5361\u53F7:");
            feeStr = (String) map.get("ord_fee");
            if (feeStr != null) {
                viewHolder.fee.setText((new StringBuilder("手续费:")).append(PosConfig.getInstance().formatAmount(feeStr)).append("元").toString());
            } else {
                // Without ord_fee the fee shows as zero formatted to two decimals, "0.00".
                viewHolder.fee.setText((new StringBuilder("手续费:")).append(String.format("%.02f元", new Object[]{Double.valueOf("0")})).toString());
            }
            viewHolder.feeType.setText((CharSequence) map.get("fee_type_str"));
        } else if (activity.selectedIndex == 1) {
            activity.setTitle("查看结算历史记录");
            Map map = (Map) items.get(i);
            viewHolder.tradeId.setText((new StringBuilder("流水号:")).append((String) map.get("withdraw_id")).toString());

            status = (String) map.get("withdraw_status");
            int index;
            // withdraw_status is parsed as an index into statusLabels, and an empty or missing
            // value uses index 4. Anything past the end is clamped to the last label; for example,
            // with five labels a status of 7 shows label 4.
            if (status != null && status.length() > 0) {
                index = Integer.valueOf(status);
            } else {
                index = 4;
            }
            if (index > activity.statusLabels.length - 1)
                index = activity.statusLabels.length - 1;
            viewHolder.status.setText((new StringBuilder("状态:")).append(activity.statusLabels[index]).toString());

            status = (String) map.get("withdraw_amt");
            viewHolder.amount.setText((new StringBuilder("\u7ED3\u7B97\u5230\u5E10:")).append(PosConfig.getInstance().formatAmount(status)).append("\u5143").toString());
            feeStr = (String) map.get("withdraw_fee");
            if (feeStr != null) {
                viewHolder.fee.setText((new StringBuilder("手续费:")).append(PosConfig.getInstance().formatAmount(feeStr)).append("元").toString());
            } else {
                viewHolder.fee.setText((new StringBuilder("手续费:")).append(String.format("%.02f元", new Object[]{Double.valueOf("0")})).toString());
            }
            // Settlement date and time use the same eight- and six-character layouts as payment
            // records, and fail the same way when missing or shorter.
            status = (String) map.get("withdraw_date");
            status = (new StringBuilder(String.valueOf(status.substring(0, 4)))).append("\u5E74").append(status.substring(4, 6)).append("\u6708").append(status.substring(6, 8)).append("\u65E5").toString();
            String timeStr = (String) map.get("withdraw_time");
            timeStr = (new StringBuilder(String.valueOf(timeStr.substring(0, 2)))).append(":").append(timeStr.substring(2, 4)).append(":").append(timeStr.substring(4, 6)).toString();
            viewHolder.date.setText((new StringBuilder(String.valueOf(status))).append(" ").append(timeStr).toString());
            viewHolder.feeType.setText((CharSequence) map.get("fee_type_str"));
        }
        return view;
    }
}
