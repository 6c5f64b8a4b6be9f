/*
 * A plain bean of product-detail strings, with one getter and one setter per field; no method
 * checks or changes a value.
 */
package com.android.yinweidao.http.data;

public class ProductDetail {
	private String fdJobID;
	private String fdLogin;
	private String fdName;
	private String fdPic;
	private String fdUserID;
	/**
	 * Every field starts null and stays null until its setter runs, so any getter may return null.
	 */
	private String tmpfile;
	public String getFdJobID() {
		return fdJobID;
	}
	public void setFdJobID(String fdJobID) {
		this.fdJobID = fdJobID;
	}
	public String getFdPic() {
		return fdPic;
	}
	public void setFdPic(String fdPic) {
		this.fdPic = fdPic;
	}
	public String getFdUserID() {
		return fdUserID;
	}
	public void setFdUserID(String fdUserID) {
		this.fdUserID = fdUserID;
	}
	public String getFdLogin() {
		return fdLogin;
	}
	public void setFdLogin(String fdLogin) {
		this.fdLogin = fdLogin;
	}
	public String getFdName() {
		return fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	public String getTmpfile() {
		return tmpfile;
	}
	public void setTmpfile(String tmpfile) {
		this.tmpfile = tmpfile;
	}
	
}
