/*
 * Displays the result of a trade: an order number, a payment sum with a currency label, and a
 * message. Each setter stores its value and also updates the view if it already exists, and
 * onCreateView writes the stored values. As a result, values may be set before or after the view
 * is created.
 */
package com.android.yinweidao.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.yinweidao.R;
import com.android.yinweidao.util.StringUtil;

/**
 * 交易结果页面
 */
public class TradeResult extends BaseFragment {

	private TextView tvText = null;

	private TextView tvOrderId = null;

	private TextView tvPaySum = null;

	private String text = null;

	private String orderId = null;
	
	/**
	 * Read from a resource in onCreate and passed to StringUtil.format with the sum. It is 0 until
	 * onCreate runs.
	 */
	private int accuracy = 0;

	private double paySum = 0.0D;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accuracy = getResInt(R.integer.accuracy);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = View.inflate(getActivity(),
				R.layout.trade_result, null);
		tvOrderId = (TextView) contentView.findViewById(R.id.tv_order_id);
		tvPaySum = (TextView) contentView.findViewById(R.id.tv_payment);
		tvText = (TextView) contentView.findViewById(R.id.tv_text);
		tvOrderId.setText(orderId);
		// The formatted sum is followed directly by the currency label string.
		tvPaySum.setText(StringUtil.format(paySum, accuracy) + getResString(R.string.trade_result_money_type));
		tvText.setText(text);
		return contentView;
	}

	/**
	 * 设置订单号
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
		if (this.tvOrderId != null) {
			this.tvOrderId.setText(orderId);
		}
	}

	/**
	 * 设置支付金额
	 */
	public void setPaySum(double sum) {
		this.paySum = sum;
		// Before onCreateView the view is null, so only the field is kept, and onCreateView shows
		// it later.
		if (this.tvPaySum != null) {
			this.tvPaySum.setText(StringUtil.format(paySum, accuracy) + getResString(R.string.trade_result_money_type));
		}
	}

	/**
	 * 设置提示内容
	 */
	public void setText(String text) {
		this.text = text;
		if (tvText != null) {
			tvText.setText(this.text);
		}
	}

}
