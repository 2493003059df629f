/*
 * List adapter that shows each element of a list as one line of text, with the item id equal to
 * its position.
 */
package com.jalrinor.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class TextListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List items;

	public TextListAdapter(List list, Context context) {
		items = list;
		inflater = LayoutInflater.from(context);
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int i) {
		return items.get(i);
	}

	public final long getItemId(int i) {
		return (long) i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		// A recycled view is reused and only a missing one is inflated. Each element is cast to
		// CharSequence, so every element must be text.
		if (view == null) {
			view = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) view).setText((CharSequence) items.get(i));
		return view;
	}
}
