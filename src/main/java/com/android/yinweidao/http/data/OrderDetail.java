/*
 * Gson-mapped order detail: code, status, paid sum, line items under data, phone, address, buyer,
 * a comment, and a coupon amount from favourable. Each OrderItem maps one line: an id from
 * fdCooperateID, count, friend number, price, cover URL and name.
 */
package com.android.yinweidao.http.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetail extends BaseData {

	@SerializedName("fdCode")
	public String code;

	@SerializedName("odstatus")
	public String status;

	@SerializedName("fdPayment")
	public double sum;

	@SerializedName("data")
	public List<OrderItem> items;

	@SerializedName("fdPhone")
	public String phone;

	@SerializedName("fdLocation")
	public String address;

	@SerializedName("fdClient")
	public String buyer;

	/**
	 * The province and city fields have no annotation, so their JSON keys are the field names.
	 */
	public String province;

	public String city;

	@SerializedName("fdDescription")
	public String comment;
	
	@SerializedName("favourable")
	public float couponsSum;

	public static class OrderItem {

		@SerializedName("fdCooperateID")
		public String id;

		@SerializedName("fdCount")
		public int count;

		@SerializedName("nums")
		public int nFriend;

		@SerializedName("fdPrice")
		public double price;

		@SerializedName("fdURL")
		public String cover;
		
		@SerializedName("tempname")
		public String name;
	}
}
