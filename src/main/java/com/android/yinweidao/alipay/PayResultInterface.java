package com.android.yinweidao.alipay;

/**
 * Outcome of AlipayUtil.pay, called on the main thread with the result string Alipay gave.
 */
public interface PayResultInterface {
	/**
	 * Alipay answered resultStatus 9000: the order is paid.
	 */
	void onPaySuccess(String result);

	/**
	 * Any other answer: cancelled, failed, or still being processed.
	 */
	void onPayFailed(String result);
}
