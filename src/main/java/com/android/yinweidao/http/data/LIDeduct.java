/*
 * Plain bean for one LIDeduct row with string id, user id, order id, money, creation time and
 * status. Gson fills the private fields by reflection from keys spelled like the field names,
 * because none of them carries SerializedName.
 */
package com.android.yinweidao.http.data;

public class LIDeduct {

	private String id;
	private String fdUserID;//用户id
	private String fdOrderID;//订单id
	private String fdMoney;//刷单返金额
	private String fdCreate;//刷单返创建时间
	/**
	 * Status is kept as a string, and no values are checked here.
	 */
	private String fdStatus;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFdUserID() {
		return fdUserID;
	}
	public void setFdUserID(String fdUserID) {
		this.fdUserID = fdUserID;
	}
	public String getFdOrderID() {
		return fdOrderID;
	}
	public void setFdOrderID(String fdOrderID) {
		this.fdOrderID = fdOrderID;
	}
	public String getFdMoney() {
		return fdMoney;
	}
	public void setFdMoney(String fdMoney) {
		this.fdMoney = fdMoney;
	}
	public String getFdCreate() {
		return fdCreate;
	}
	public void setFdCreate(String fdCreate) {
		this.fdCreate = fdCreate;
	}
	public String getFdStatus() {
		return fdStatus;
	}
	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}
}
