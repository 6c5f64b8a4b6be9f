/*
 * Bean for one print order row in which every field is a String, including the prices and the
 * creation time. Gson fills it from keys spelled like the field names. The class does no parsing,
 * so callers must convert prices or dates themselves before they compare or add them.
 */
package com.android.yinweidao.http.data;

public class LIPrintOrder {

	private String id;// 订单id
	private String fdCode;// 订单编号
	private String fdStatus;// 订单状态
	/**
	 * The price arrives as text and is not checked; parse it before doing arithmetic.
	 */
	private String fdListPrice;// 订单原价
	private String fdPayment;// 订单实际金额
	private String fdCreate;// 订单创建时间
	private String tempsrc;//模板地址
	private String tempnames; //模板名字



	public String getTempnames() {
		return tempnames;
	}

	public void setTempnames(String tempnames) {
		this.tempnames = tempnames;
	}

	public String getTempsrc() {
		return tempsrc;
	}

	public void setTempsrc(String tempsrc) {
		this.tempsrc = tempsrc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdListPrice() {
		return fdListPrice;
	}

	public void setFdListPrice(String fdListPrice) {
		this.fdListPrice = fdListPrice;
	}

	public String getFdPayment() {
		return fdPayment;
	}

	public void setFdPayment(String fdPayment) {
		this.fdPayment = fdPayment;
	}

	public String getFdCreate() {
		return fdCreate;
	}

	public void setFdCreate(String fdCreate) {
		this.fdCreate = fdCreate;
	}

}
