/*
 * Gson-mapped calendar task list row: an id, creator and template ids, an image URL and an int
 * status.
 */
package com.android.yinweidao.http.data;

import com.google.gson.annotations.SerializedName;

public class LICalendarTask {

	public String id;
	
	@SerializedName("fdCreaterID")
	public String creatorId;
	
	@SerializedName("fdTemplateID")
	public String templateId;
	
	@SerializedName("fdURL")
	public String image;
	
	@SerializedName("fdStatus")
	public int status;
	
}
