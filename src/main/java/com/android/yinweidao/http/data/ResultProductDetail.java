/*
 * Wraps a single ProductDetailData object, which is null until setData is called.
 */
package com.android.yinweidao.http.data;

public class ResultProductDetail {

	private ProductDetailData data;

	public ProductDetailData getData() {
		return data;
	}

	public void setData(ProductDetailData data) {
		this.data = data;
	}
	
	
	
}
