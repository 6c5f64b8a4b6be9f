package com.android.yinweidao.constant;

/**
 * A money sum reply, such as the balance that can be withdrawn or the total already withdrawn.
 */
public class CashInfo extends BaseResult {

	/** 金额 */
	private float sum = 0;

	/**
	 * Stays 0 when the reply omits sum, so a missing value looks like an empty balance.
	 */
	public float getSum() {
		return sum;
	}

	@Override
	public String toString() {
		return "CashInfo [sum=" + sum + ", error_code=" + getError_code() + "]";
	}
}
