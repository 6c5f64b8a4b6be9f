package com.android.yinweidao.http.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The "data" object of a product detail reply: one row per job of the product.
 */
public class ProductDetailData {

	private List<ProductDetail> rows = new ArrayList<ProductDetail>();

	/**
	 * Never null: a reply without rows gives an empty list.
	 */
	public List<ProductDetail> getRows() {
		// A reply with rows set to null makes Gson overwrite the initial list with null, so it is
		// replaced here.
		if (rows == null) {
			rows = new ArrayList<ProductDetail>();
		}
		return rows;
	}
}
