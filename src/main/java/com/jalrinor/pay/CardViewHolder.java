/*
 * Holds the four TextViews of one card row, so CardListAdapter can rebind a recycled row without
 * looking its views up again.
 */
package com.jalrinor.pay;

import android.widget.TextView;

final class CardViewHolder
{
    final CardListAdapter adapter;
    TextView bankCodeView;
    TextView cardNoView;
    TextView custNameView;
    TextView statusView;

    CardViewHolder(CardListAdapter cardlistadapter)
    {
        adapter = cardlistadapter;
    }
}
