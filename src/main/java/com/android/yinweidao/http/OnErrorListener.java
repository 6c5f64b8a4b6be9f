/*
 * Receives the status code and error text when HttpHelper gets no parsed result.
 */
package com.android.yinweidao.http;

public interface OnErrorListener {

	public void onError(int code, String message);
}
