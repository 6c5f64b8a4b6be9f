package com.android.yinweidao.http.data;

/**
 * One coupon or voucher; a voucher is the one that carries an sn.
 */
public class CouponsItem {

	/**
	 * Gson fills these public fields by name, so renaming one stops the matching JSON key from
	 * being read.
	 */
	public String id;

	/** 抵用券编号，优惠券为空 */
	public String sn;

	/** 面值，整元 */
	public int value;

	public String name;

	/** 说明 */
	public String description;

	/** 有效期 */
	public String date;

	@Override
	public String toString() {
		return "CouponsItem [id=" + id + ", sn=" + sn + ", value=" + value
				+ ", name=" + name + ", description=" + description
				+ ", date=" + date + "]";
	}
}
