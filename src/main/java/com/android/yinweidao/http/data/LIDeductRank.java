/*
 * Bean for one ranking row: user id, name, money and phone, all strings. Gson maps them from keys
 * that match the field names, and the accessors only read or write those fields.
 */
package com.android.yinweidao.http.data;

public class LIDeductRank {

	private String fdUserID;
	private String fdName;
	private String fdMoney;
	private String fdPhone;

	public String getFdUserID() {
		return fdUserID;
	}

	public void setFdUserID(String fdUserID) {
		this.fdUserID = fdUserID;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdMoney() {
		return fdMoney;
	}

	public void setFdMoney(String fdMoney) {
		this.fdMoney = fdMoney;
	}

	public String getFdPhone() {
		return fdPhone;
	}

	public void setFdPhone(String fdPhone) {
		this.fdPhone = fdPhone;
	}
}
