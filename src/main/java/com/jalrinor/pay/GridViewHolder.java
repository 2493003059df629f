/*
 * Holds the icon and title views of one grid cell so GridAdapter can rebind a recycled cell
 * without looking them up again.
 */
package com.jalrinor.pay;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 事务(GridItem)视图容器
 * 
 */
final class GridViewHolder {

	/** 事务(GridItem)数组适配器 */
	final GridAdapter adapter;
	
	/** 键值图片 */
	ImageView icon;

	/** 事务标题 */
	TextView title;

	/**
	 * 构造函数
	 * 
	 * @param paramGridAdapter
	 *            事务(GridItem)数组适配器
	 */
	GridViewHolder(GridAdapter paramGridAdapter) {
		this.adapter = paramGridAdapter;
	}
}
