/*
 * Receives the non-null parsed response object from HttpHelper's post callback.
 */
package com.android.yinweidao.http;

public interface OnGetDataListener<T> {

	public void onGetData(T data);
}
