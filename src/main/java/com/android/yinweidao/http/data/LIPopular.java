package com.android.yinweidao.http.data;

/**
 * One user brought in by popularizing; field names match the JSON keys as they stand.
 */
public class LIPopular {

	private String fdLogin;//被推广用户的登录名
	/**
	 * Kept as the server's text; nothing here parses it as a date.
	 */
	private String fdCreate;//注册时间

	public String getFdLogin() {
		return fdLogin;
	}

	public void setFdLogin(String fdLogin) {
		this.fdLogin = fdLogin;
	}

	public String getFdCreate() {
		return fdCreate;
	}

	public void setFdCreate(String fdCreate) {
		this.fdCreate = fdCreate;
	}
}
