package com.android.yinweidao.ui.activity;

/**
 * 数据Tag
 *
 */
public class ActivityDataTag {

	/** 模板的id */
	public static final String TAG_TEMPLATE_ID = "tplid";
}
