/*
 * Response that carries a shipping cost read from the JSON key shipment.
 */
package com.android.yinweidao.http.data;

import com.google.gson.annotations.SerializedName;

public class Carriage extends BaseData {

	@SerializedName("shipment")
	public float carriage;
}
