package com.android.yinweidao.constant;

import com.android.yinweidao.base.YinweidaoApp;

/**
 * Plain server reply: a result code and its message. Like BaseData, error_code starts as
 * API_SUCCESS when the reply omits it.
 */
public class BaseResult {

	/** 结果码 */
	private int error_code = YinweidaoApp.API_SUCCESS;

	/** 结果信息 */
	private String error_msg = null;

	/**
	 * Gson fills the private fields directly. There are no setters, so only a parsed reply carries
	 * other values.
	 */
	public int getError_code() {
		return error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	@Override
	public String toString() {
		return "BaseResult [error_code=" + error_code + ", error_msg=" + error_msg + "]";
	}
}
