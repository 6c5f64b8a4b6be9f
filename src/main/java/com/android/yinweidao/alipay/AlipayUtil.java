package com.android.yinweidao.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alipay.android.app.sdk.AliPay;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Hands an order to the Alipay SDK. The SDK call blocks, so it runs on its own thread; the result
 * is reported back on the main thread.
 */
public class AlipayUtil {

	private static final String TAG = "AlipayUtil";
	/** resultStatus Alipay gives for a paid order. */
	private static final String RESULT_STATUS_PAID = "9000";

	private Activity activity;
	private Handler handler;

	public AlipayUtil(Activity activity) {
		this.activity = activity;
		// Bound to the main looper, so the callback runs on the main thread whichever thread calls
		// pay.
		this.handler = new Handler(Looper.getMainLooper());
	}

	public void pay(Product product, final PayResultInterface callback) {
		final String orderInfo = getOrderInfo(product);
		Log.i(TAG, "orderInfo: " + orderInfo);
		new Thread() {
			@Override
			public void run() {
				String result;
				try {
					AliPay alipay = new AliPay(activity, handler);
					result = alipay.pay(orderInfo);
				} catch (Exception e) {
					Log.e(TAG, "pay", e);
					// Built in the SDK's own result shape so the same parsing applies. 4000 is not
					// 9000, so onPayFailed receives it.
					result = "resultStatus={4000};memo={" + e.getMessage() + "};result={}";
				}
				Log.i(TAG, "result: " + result);
				final String payResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With no callback the payment still runs, and its result only reaches the
						// log.
						if (callback == null) {
							return;
						}
						if (RESULT_STATUS_PAID.equals(getResultStatus(payResult))) {
							callback.onPaySuccess(payResult);
						} else {
							callback.onPayFailed(payResult);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * The order in the SDK's key="value"&... form. No merchant key is held here, so the sign is
	 * left empty.
	 */
	private String getOrderInfo(Product product) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(clean(product.tradeno)).append("\"");
		sb.append("&subject=\"").append(clean(product.subject)).append("\"");
		sb.append("&body=\"").append(clean(product.body)).append("\"");
		sb.append("&total_fee=\"").append(formatFee(product.price)).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		sb.append("&sign=\"\"");
		sb.append("&sign_type=\"RSA\"");
		return sb.toString();
	}

	/**
	 * Quotes and ampersands would break the order string, so they are dropped; null becomes "".
	 */
	private static String clean(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("\"", "").replace("&", "");
	}

	/**
	 * Yuan to two decimals, e.g. "12.5" gives "12.50" and "0.30000000000000004" gives "0.30";
	 * text that is no number is passed on as it is.
	 */
	private static String formatFee(String price) {
		if (price == null) {
			return "";
		}
		try {
			return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return clean(price);
		}
	}

	/**
	 * The value in resultStatus={...}, or "" when the result has none.
	 */
	private static String getResultStatus(String result) {
		if (result == null) {
			return "";
		}
		String key = "resultStatus={";
		int start = result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = result.indexOf("}", start);
		if (end < 0) {
			return "";
		}
		// For example, "resultStatus={9000};memo={};result={}" gives "9000". The first "}" after
		// the key ends the value.
		return result.substring(start, end).trim();
	}
}
