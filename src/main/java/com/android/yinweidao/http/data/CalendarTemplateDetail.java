/*
 * Gson-mapped calendar template: id, name, size, paper, year range, price, and the month layouts
 * under the key tplall.
 */
package com.android.yinweidao.http.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CalendarTemplateDetail extends BaseData {

	@SerializedName("cid")
	public String id;

	public String name;
	
	public String size;

	@SerializedName("paper")
	public String paperType;

	public int startYear;

	public int endYear;

	public double price;

	@SerializedName("tplall")
	public List<CalendarMonthTemplate> templates;

}
