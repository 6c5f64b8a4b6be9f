/*
 * Gson-mapped layout for one month page of a calendar template: a background URL and its size, a
 * date image URL, and x, y, width and height boxes for the photo, the text and the month areas,
 * plus text size, colour, maximum length and default text. SerializedName keeps the field names
 * apart from the JSON keys, so a field can be renamed without changing parsing, but the key
 * strings must match the server's JSON.
 */
package com.android.yinweidao.http.data;

import com.google.gson.annotations.SerializedName;

public class CalendarMonthTemplate {

	@SerializedName("id")
	public String id;

	@SerializedName("fdName")
	public String name;

	@SerializedName("fdURL")
	public String bkCalendarMonth;

	@SerializedName("fdPicWidth")
	public int width;
	@SerializedName("fdPicHeight")
	public int height;


	@SerializedName("fdDateUrl")
	public String monthDate;

	@SerializedName("fdObjX")
	public int photoX;

	@SerializedName("fdObjY")
	public int photoY;

	@SerializedName("fdObjWidth")
	public int photoWidth;

	@SerializedName("fdObjHeight")
	public int photoHeight;


	@SerializedName("fdTxtX")
	public int textX;

	@SerializedName("fdTxtY")
	public int textY;

	@SerializedName("fdTxtWidth")
	public int textWidth;

	@SerializedName("fdTxtHeight")
	public int textHeight;
	
	@SerializedName("fdTxtSize")
	public float textSize;

	@SerializedName("fdTxtColor")
	public String textColor;

	@SerializedName("fdTxtNum")
	public int textMaxLength;
	
	@SerializedName("fdTxtText")
	public String text;


	@SerializedName("fdMonthX")
	public int monthX;

	@SerializedName("fdMonthY")
	public int monthY;

	@SerializedName("fdMonthWdith")
	public int monthWidth;

	@SerializedName("fdMonthHeight")
	public int monthHeight;

};
