/*
 * Plain item whose public string fields, fdSort included, are set by Gson; toString lists all six
 * fields.
 */
package com.android.yinweidao.http.data;

//广告图片

public class MainTopItem {

	public String id;
	public String fdName;
	public String fdURL;
	public String fdPic;
	public String fdSort;
	public String fdDescription;
	@Override
	public String toString() {
		return "MainTopItem [id=" + id + ", fdName=" + fdName + ", fdURL="
				+ fdURL + ", fdPic=" + fdPic + ", fdSort=" + fdSort
				+ ", fdDescription=" + fdDescription + "]";
	}
	
	

}
