/*
 * Result type that extends BaseResult and adds an iconURL string with a getter and a setter.
 */
package com.android.yinweidao.http.data;

import com.android.yinweidao.constant.BaseResult;

public class EditIcon extends BaseResult {
	private String iconURL;

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

}
