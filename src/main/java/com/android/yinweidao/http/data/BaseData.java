/*
 * Shared response header: a result code that defaults to YinweidaoApp.API_SUCCESS, and a message.
 */
package com.android.yinweidao.http.data;

import com.android.yinweidao.base.YinweidaoApp;

public class BaseData {

	/** 结果码 */
	public int error_code = YinweidaoApp.API_SUCCESS;
	
	/** 结果信息 */
	public String error_msg = null;
}
