/*
 * Caches the text views of one inflated record row, stored in the row view's tag, so RecordAdapter
 * can refill recycled rows without looking the views up again.
 */
package com.jalrinor.pay;

import android.widget.TextView;

final class RecordViewHolder {

    final RecordAdapter adapter;

    TextView tradeId;
    TextView status;
    TextView amount;
    TextView fee;
    TextView bankCard;
    TextView date;
    TextView feeType;

    RecordViewHolder(RecordAdapter recordAdapter) {
        this.adapter = recordAdapter;
    }
}
