/*
 * Gson-mapped template list entry. Every field defaults to null, so a key absent from the JSON
 * leaves its field null.
 */
package com.android.yinweidao.http.data;

import com.google.gson.annotations.SerializedName;

public class LITemplate {
	
	/** 模板 id */
	public String id = null;

	/** 模板名称 */
	@SerializedName("fdName")
	public String name = null;
	
	/** 模板图标 */
	@SerializedName("pic")
	public String image = null;
	
	/** 适用人群 */
	@SerializedName("fdSuitable")
	public String type = null;
	
	/** 作品描述 */
	@SerializedName("fdDesription")
	public String info = null;
}
