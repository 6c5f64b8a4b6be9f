package com.android.yinweidao.http.data;

/**
 * One popularity ranking row; field names match the JSON keys as they stand.
 */
public class LIPopularRank {

	/**
	 * Either field is null when the reply omits it, since neither has a default.
	 */
	private String fdName;
	private String fdPhone;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdPhone() {
		return fdPhone;
	}

	public void setFdPhone(String fdPhone) {
		this.fdPhone = fdPhone;
	}
}
