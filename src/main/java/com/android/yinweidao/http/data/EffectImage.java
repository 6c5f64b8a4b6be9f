/*
 * Gson-mapped preview image entry: an id, a name, and an image URL from fdURL.
 */
package com.android.yinweidao.http.data;

import com.google.gson.annotations.SerializedName;

public class EffectImage {

	@SerializedName("id")
	public String imageId;

	@SerializedName("fdName")
	public String name;
	
	/** 影印图后台给的预览图 */
	@SerializedName("fdURL")
	public String image;

}
