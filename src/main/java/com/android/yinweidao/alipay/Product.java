package com.android.yinweidao.alipay;

/**
 * What one Alipay payment is for: the order number, the amount in yuan as text (e.g. "12.5"),
 * and the subject and body shown to the payer.
 */
public class Product {
	public String subject;
	public String body;
	/**
	 * Passed through formatFee, so "12.5" is sent as "12.50".
	 */
	public String price;
	public String tradeno;
}
