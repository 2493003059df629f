package com.jalrinor.pay;

import android.content.Intent;

/**
 * 每个事务(GridItem)结构
 * 
 */
public final class GridItem {

	/** 主目录容器 */
	final ManagerActivity activity;
	
	/** 图标资源Id */
	public int iconRes;

	/** 事务标题 */
	public int titleRes;

	/** 目标界面 */
	public Class targetClass;

	/** 目标意图 */
	public Intent intent;

	/**
	 * 构造函数
	 * 
	 * @param icon
	 *            图标资源Id
	 * @param titleResource
	 *            事务标题资源Id
	 * @param aClass
	 *            目标界面
	 */
	public GridItem(ManagerActivity act ,int icon, int titleResource, Class aClass) {
		this.activity = act;
		
		this.iconRes = icon;
		this.titleRes = titleResource;
		this.targetClass = aClass;
		// The intent is built once here, so reassigning targetClass later does not change intent.
		this.intent = new Intent(this.activity, aClass);
	}
}
