/*
 * Shared string constants: endpoint URLs built on BASEURL, some with %s slots for String.format,
 * plus plain key strings.
 */
package com.android.yinweidao.constant;

public class Urls {

	public static final String BASEURL = "http://localhost:18080";
	public static final String FIRST_RUN = "firstrun";
	public static final String MY_PRO_BAGE = "my_pro_bage";
	public static final String MY_ADVANCE_BAGE = "my_advance_bage";
	public static final String APPUPDATE = "appupdate";

	public static final String URL_DETAIL = "url_detail";
	public static final String RENWU = "renwu";
	public static final String TICHENG = "ticheng";
	public static final String TUIGUANG = "tuiguang";
	public static final String WEB_ACTIVITY_TITLE = "webtitle";
	/**
	 * Not final, so it can be reassigned at runtime.
	 */
	public static String UserId = "6";

	public static final String XIE_YI_URL = BASEURL + "/admin.php?r=material/html&id=4";

	/**
	 * Two %s slots, filled in order with the user id and then the push id.
	 */
	public static final String PUSH_ID = BASEURL + "/index.php?r=entry/setbaiduid&userid=%s&baiduid=%s";
	/**
	 * One %s slot, filled with the user id.
	 */
	public static final String COUPONS_LIST = BASEURL + "/index.php?r=entry/couponlist&userid=%s";
	public static final String COUPONS_RECHARGE = BASEURL + "/index.php?r=entry/chargevoucher";
	
	public static final String MAIN_TOP_IMAGE = BASEURL
			+ "/index.php?r=entry/getfocus";

}
