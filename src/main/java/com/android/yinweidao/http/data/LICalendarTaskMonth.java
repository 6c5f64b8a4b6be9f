/*
 * Gson-mapped state of one month in a calendar task: file id, name, month and year, an edit
 * preview URL, a background URL, an int status and a designer field. It also has the layout set of
 * CalendarMonthTemplate: background size, a date image URL, photo, text and month boxes, and text
 * size, colour, maximum length and text.
 */
package com.android.yinweidao.http.data;

import com.google.gson.annotations.SerializedName;

public class LICalendarTaskMonth {
	
	public String id;

	@SerializedName("fdFileID")
	public String fileId;
	
	@SerializedName("fdName")
	public String name;
	
	@SerializedName("fdMonth")
	public int month;

	@SerializedName("fdYear")
	public int year;
	
	@SerializedName("fdEditURL")
	public String preview;
	
	@SerializedName("fdURL")
	public String bkCalendarMonth;
	
	@SerializedName("fdStatus")
	public int status;
	
	/**
	 * Gson reads this field from the key fdPhone.
	 */
	@SerializedName("fdPhone")
	public String designer;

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

	@SerializedName("fdMonthWidth")
	public int monthWidth;

	@SerializedName("fdMonthHeight")
	public int monthHeight;

};
