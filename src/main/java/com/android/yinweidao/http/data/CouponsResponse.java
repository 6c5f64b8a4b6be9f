/*
 * Holds the coupon page in data; toString leaves out the inherited code and message.
 */
package com.android.yinweidao.http.data;

/**
 * 优惠券返回实体
 */
public class CouponsResponse extends BaseData {

	public CouponsData data;

	@Override
	public String toString() {
		return "CouponsResponse [data=" + data + "]";
	}
	
	

}
