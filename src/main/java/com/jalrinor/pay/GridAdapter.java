/*
 * Adapter that shows a list of GridItem objects as icon-and-title cells. New cells are inflated
 * from griditem, and recycled cells are reused through the GridViewHolder stored in their view
 * tag. Positions index straight into items, and each item's id is its position.
 */
package com.jalrinor.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 事务(GridItem)数组适配器
 * 
 */
public final class GridAdapter extends BaseAdapter {
	/*
	 * 事务(GridItem)数据源
	 */
	ArrayList items;
	/**
	 * Created once from the constructor's context and reused for every cell.
	 */
	LayoutInflater inflater;

	/**
	 * 构造函数
	 * 
	 * @param items
	 *            事务(GridItem)数据源
	 * @param context
	 *            上下文变量
	 */
	public GridAdapter(ArrayList items, Context context) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	/*
	 * 获取事务(GridItem)数目(非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public final int getCount() {
		return this.items.size();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public final Object getItem(int position) {
		return this.items.get(position);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public final long getItemId(int position) {
		return position;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		// 事务(GridItem)视图容器
		GridViewHolder gridViewHolder = new GridViewHolder(this);
		// A holder is allocated on every call, but for a recycled view it is replaced by the one
		// stored in that view's tag.
		View view = convertView;
		
		// 创建事务(GridItem)视图
		if (view == null) {
			// 获取事务(GridItem)布局
			view = this.inflater.inflate(R.layout.griditem, null);
			
			// 绑定事务(GridItem)视图容器
			gridViewHolder.icon = (ImageView) view.findViewById(R.id.grid_icon);
			gridViewHolder.title = (TextView) view.findViewById(R.id.grid_title);
			// Keeping the holder in the tag lets a recycled cell skip the findViewById lookups.
			view.setTag(gridViewHolder);
		}
		// 获取事务(GridItem)视图容器
		else {
			gridViewHolder = (GridViewHolder) view.getTag();
		}
		// Every entry of items must be a GridItem; both resource ids are bound on each call, so a
		// recycled cell never shows the previous item.
		gridViewHolder.icon.setImageResource(((GridItem)this.items
				.get(position)).iconRes);
		gridViewHolder.title.setText(((GridItem) this.items
				.get(position)).titleRes);
		
		return view;
	}
}
