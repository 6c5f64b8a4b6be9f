/*
 * Order creation result: the order id, a list price from fdListPrice and a paid amount from
 * fdPayment, both floats.
 */
package com.android.yinweidao.http.data;

import com.google.gson.annotations.SerializedName;

public class CreateOrderResult extends BaseData {

	@SerializedName("oid")
	public String orderId;

	@SerializedName("fdListPrice")
	public float originalSum;

	@SerializedName("fdPayment")
	public float actualSum;
}
