package com.android.yinweidao.constant;

/**
 * The withdrawal amount reply; amount is kept as the text the server sends, ready for display.
 */
public class CashNum extends BaseResult {

	/** 提现金额 */
	private String amount = "";

	/**
	 * An amount left out of the reply stays the empty string.
	 */
	public String getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return "CashNum [amount=" + amount + ", error_code=" + getError_code() + "]";
	}
}
