/*
 * Bean for one withdrawal record row with a string id, user id, value, approval field and creation
 * date. Gson sets them from keys that match the field names. The amount and the approval arrive as
 * text, so callers decide what number or flag they mean.
 */
package com.android.yinweidao.http.data;

public class LIWithDrawDetail {

	private String id;
	private String fdUserID;
	private String fdValue;
	private String fdApprove;
	private String fdCreateDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFdUserID() {
		return fdUserID;
	}

	public void setFdUserID(String fdUserID) {
		this.fdUserID = fdUserID;
	}

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	public String getFdApprove() {
		return fdApprove;
	}

	public void setFdApprove(String fdApprove) {
		this.fdApprove = fdApprove;
	}

	public String getFdCreateDate() {
		return fdCreateDate;
	}

	public void setFdCreateDate(String fdCreateDate) {
		this.fdCreateDate = fdCreateDate;
	}

}
