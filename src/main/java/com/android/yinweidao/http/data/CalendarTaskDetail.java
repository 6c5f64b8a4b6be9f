/*
 * Gson-mapped detail of one calendar task: product id, cover, price, template and creator ids,
 * name, status, friend count, and the month entries under the key data.
 */
package com.android.yinweidao.http.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CalendarTaskDetail extends BaseData {

	@SerializedName("pid")
	public String productId;

	@SerializedName("faceurl")
	public String cover;

	@SerializedName("fdPrice")
	public double price;
	
	@SerializedName("fdTemplateID")
	public String templateId;

	@SerializedName("fdCreatorID")
	public String creatorId;

	@SerializedName("fdName")
	public String name;
	
	@SerializedName("coopstatus")
	public String status;
	
	@SerializedName("nums")
	public int nFriend;

	@SerializedName("data")
	public List<LICalendarTaskMonth> list;

	/**
	 * This field has no annotation, so Gson fills it from a key spelled id.
	 */
	public String id;

}
