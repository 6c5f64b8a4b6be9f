package com.android.yinweidao.constant;

import com.google.gson.annotations.SerializedName;

/**
 * The user's record as the login and register replies carry it, plus the local login state.
 * login_name, password and hasLogin are kept on the device only, so Gson neither reads nor
 * writes them.
 */
public class UserInfo extends BaseResult {

	/** 用户id */
	private String id = "";

	/** 昵称 */
	@SerializedName("fdName")
	private String name = "";

	/**
	 * Ids are kept as text. UserMessageActivity parses them as integers and shows no name when
	 * that fails.
	 */
	@SerializedName("fdProvinceID")
	private String provinceID = "";

	@SerializedName("fdCityID")
	private String cityID = "";

	/** 头像路径，相对于服务器地址 */
	@SerializedName("fdIcon")
	private String icon = "";

	@SerializedName("fdEmail")
	private String email = "";

	/** 支付宝帐号 */
	@SerializedName("fdAlipayID")
	private String alipayID = "";

	@SerializedName("fdPhone")
	private String phone_number = "";

	/** 推荐人手机号 */
	@SerializedName("fdRecPhone")
	private String recphone = "";

	/**
	 * Transient, so both Gson and Java serialization skip these fields. A copy stored that way
	 * comes back with them at their defaults.
	 */
	private transient String login_name = "";

	/** md5 of the password */
	private transient String password = "";

	private transient boolean hasLogin = false;

	/**
	 * Gson builds replies through this constructor, so fields a reply omits keep their initial
	 * values.
	 */
	public UserInfo() {

	}

	/**
	 * A logged-out user that keeps only what the login screen shows again.
	 */
	public UserInfo(String login_name, String password, String icon) {
		// Everything else keeps its default: empty strings, error_code API_SUCCESS and hasLogin
		// false.
		this.login_name = login_name;
		this.password = password;
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvinceID() {
		return provinceID;
	}

	public void setProvinceID(String provinceID) {
		this.provinceID = provinceID;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAlipayID() {
		return alipayID;
	}

	public void setAlipayID(String alipayID) {
		this.alipayID = alipayID;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getRecphone() {
		return recphone;
	}

	public void setRecphone(String recphone) {
		this.recphone = recphone;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Expects the md5 form, not the plain password. Nothing here hashes it.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isHasLogin() {
		return hasLogin;
	}

	public void setHasLogin(boolean hasLogin) {
		this.hasLogin = hasLogin;
	}

	@Override
	public String toString() {
		// The password is left out so it never reaches the log.
		return "UserInfo [id=" + id + ", name=" + name + ", provinceID=" + provinceID
				+ ", cityID=" + cityID + ", icon=" + icon + ", email=" + email
				+ ", alipayID=" + alipayID + ", phone_number=" + phone_number
				+ ", recphone=" + recphone + ", login_name=" + login_name
				+ ", hasLogin=" + hasLogin + ", error_code=" + getError_code() + "]";
	}
}
