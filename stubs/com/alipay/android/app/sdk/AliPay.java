// Stand-in for com.alipay.android.app.sdk.AliPay of the Alipay payment SDK, which cannot be had
// here. pay blocks like the SDK's and answers in the SDK's form
// resultStatus={...};memo={...};result={...}. No payment can be made here, so a well-formed order
// is answered 6001 (not paid) unless a test has called setAnswerPaid(true); then it is answered
// 9000 with the order echoed and success="true". An order without out_trade_no or without a
// positive total_fee is answered 4001 (order data malformed).
package com.alipay.android.app.sdk;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static final Pattern PAIR = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static volatile boolean answerPaid = false;

	private final Activity activity;

	public AliPay(Activity activity, Handler handler) {
		this.activity = activity;
	}

	/**
	 * For tests only: makes later pay calls answer paid (true) or unpaid (false, the default).
	 */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public String pay(String orderInfo) {
		if (activity == null) {
			return result("4000", "系统异常", "");
		}
		Map<String, String> order = parse(orderInfo);
		String tradeNo = order.get("out_trade_no");
		if (tradeNo == null || tradeNo.length() == 0 || !isPositiveAmount(order.get("total_fee"))) {
			return result("4001", "订单信息错误", "");
		}
		if (!answerPaid) {
			return result("6001", "用户中途取消", "");
		}
		return result("9000", "", orderInfo + "&success=\"true\"");
	}

	private static Map<String, String> parse(String orderInfo) {
		Map<String, String> map = new HashMap<String, String>();
		if (orderInfo == null) {
			return map;
		}
		Matcher m = PAIR.matcher(orderInfo);
		while (m.find()) {
			map.put(m.group(1), m.group(2));
		}
		return map;
	}

	private static boolean isPositiveAmount(String fee) {
		if (fee == null) {
			return false;
		}
		try {
			return new BigDecimal(fee.trim()).signum() > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String result(String status, String memo, String result) {
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
