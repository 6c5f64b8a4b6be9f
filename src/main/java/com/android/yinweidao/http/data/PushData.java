/*
 * Holds one push message: type and contentid default to 0, the strings default to null, and
 * toString prints all seven fields on one line.
 */
package com.android.yinweidao.http.data;

public class PushData {

	
	public int type = 0;
	public String title;
	public String content;
	public String userid;
	public String username;
	public String time;

	public int contentid = 0;//订单编号
	
	@Override
	public String toString() {
		return "PushData [type=" + type + ", title=" + title + ", content="
				+ content + ", userid=" + userid + ", username=" + username
				+ ", time=" + time + ", contentid=" + contentid + "]";
	}
	
}
