/*
 * Handles phone-number login, either as a new account with an editable phone field or as the
 * stored account with its number shown and a placeholder password. init picks the layout through
 * YinweidaoApp.isNewConsumer, restores the remember-password checkbox and wires up the clicks. The
 * login button builds its parameters in getInputMap and posts them, with this activity acting as
 * both data and error listener. onGetData parses the reply into UserInfo with Gson, and on the
 * success code loginSucceed stores the user and finishes with LOGIN_SUCCEED. The title button
 * switches to the new-account layout.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.UserInfo;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.util.KeyBoardUtil;
import com.android.yinweidao.util.SharedPreferencesUtil;
import com.android.yinweidao.util.StringUtil;
import com.android.yinweidao.util.TitleUtil;
import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener, OnGetDataListener<String>, OnErrorListener {
	/** 登录返回结果code */
	public static final int LOGIN_FAIL = 1;
	/**
	 * Result codes for setResult through back; in this class only LOGIN_SUCCEED is sent.
	 */
	public static final int LOGIN_SUCCEED = 2;
	/**
	 * 布尔类型，用以记住用户是否选择了“记住密码”选项
	 */
	public static final String IS_REMEMBER_PWD = "isRememberPwd";
	/**
	 * 登录账号
	 * */
	private String phoneNum = "";
	/**
	 * 登录密码
	 * */
	private String password = "";

	/**
	 * Cleared after the first tap on the password field, so only that first tap clears the
	 * placeholder.
	 */
	private boolean isFirstClickEd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	/**
	 * 初始化
	 * */
	private void init() {
		if (YinweidaoApp.isNewConsumer()) {
			initNewAccountView();
		} else {
			initOldAccountView();
		}
		setRememberPwd();
		aQuery.id(R.id.title_right_tv).clicked(this);
		aQuery.id(R.id.login).clicked(this);
		aQuery.id(R.id.forget_password).clicked(this);
		aQuery.id(R.id.regist).clicked(this);
		aQuery.id(R.id.check_remember_pwd).getCheckBox().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferencesUtil.putBoolean(LoginActivity.this,
								IS_REMEMBER_PWD, isChecked);
					}
				});
	}

	/**
	 * 勾选记住密码，默认为true，
	 */
	private void setRememberPwd() {
		// The default is true, so the box starts checked on first use. Writing the value back
		// stores it even when it was only the default.
		boolean isCheck = SharedPreferencesUtil.getBoolean(this,
				IS_REMEMBER_PWD, true);
		aQuery.id(R.id.check_remember_pwd).checked(isCheck);
		SharedPreferencesUtil.putBoolean(this, IS_REMEMBER_PWD, isCheck);
	}

	/**
	 * 初始化新帐号登录界面
	 * */
	private void initNewAccountView() {
		TitleUtil.setTitle(this, "使用手机号登录");
		aQuery.id(R.id.title_right_tv).visibility(View.GONE);
		aQuery.id(R.id.user_icon).visibility(View.GONE);
		aQuery.id(R.id.phone_num_tx).visibility(View.GONE);
		aQuery.id(R.id.num_et_view).visibility(View.VISIBLE);
		aQuery.id(R.id.login_password).text("");
	}

	/**
	 * 初始化旧帐号登录界面
	 * */
	private void initOldAccountView() {
		TitleUtil.setTitle(this, "", "切换账号");
		aQuery.id(R.id.title_right_tv).visibility(View.VISIBLE);
		aQuery.id(R.id.user_icon).visibility(View.VISIBLE);
		aQuery.id(R.id.phone_num_tx).visibility(View.VISIBLE);
		aQuery.id(R.id.num_et_view).visibility(View.GONE);
		UserInfo userInfo = YinweidaoApp.getUserInfo();
		// The icon loads only when a non-empty path is stored; the path is appended to the server
		// string resource.
		if (userInfo.getIcon() != null && !userInfo.getIcon().equals("")) {
			aQuery.id(R.id.user_icon).image(
					getString(R.string.server) + userInfo.getIcon());
		}
		aQuery.id(R.id.phone_num_tx).text(userInfo.getLogin_name());
		// With remember-password on, the field shows the default_pwd placeholder instead of the
		// password. getInputMap recognises the placeholder and sends the stored value instead.
		if (!SharedPreferencesUtil.getBoolean(this, IS_REMEMBER_PWD)) {
			aQuery.id(R.id.login_password).text("");
		} else {
			aQuery.id(R.id.login_password)
					.text(getString(R.string.default_pwd))
					.clicked(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							if (isFirstClickEd) {
								aQuery.id(R.id.login_password).text("");
								isFirstClickEd = false;
							}
						}
					});
		}
	}

	/**
	 * 获取输入框内容
	 * 
	 * @return 返回 map
	 */
	private Map<String, Object> getInputMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The visibility of phone_num_tx tells which layout is active: if it is visible, the
		// stored account's number is used; otherwise the edit field is read.
		if (aQuery.id(R.id.phone_num_tx).getView().getVisibility() == View.VISIBLE) {
			phoneNum = (String) aQuery.id(R.id.phone_num_tx).getText();
		} else {
			phoneNum = aQuery.id(R.id.phone_num_et).getText().toString();
		}
		// Text equal to the placeholder means the stored password, which loginSucceed saved from
		// this same field, is reused as is. Any other text is hashed with StringUtil.md5 before it
		// is sent.
		if (aQuery.id(R.id.login_password).getText().toString()
				.equals(getString(R.string.default_pwd))) {
			password = YinweidaoApp.getUserInfo().getPassword();
		} else {
			password = StringUtil.md5(aQuery.id(R.id.login_password).getText()
					.toString());
		}
		params.put(this.getResString(R.string.api_param_phone), phoneNum);
		params.put(this.getResString(R.string.api_param_pwd), password);
		params.put(this.getResString(R.string.api_param_redirect),
				this.getResString(R.string.api_entry_login));
		return params;
	}

	/**
	 * 登录返回
	 * 
	 * @param resultCode
	 */
	private void back(int resultCode) {
		setResult(resultCode);
		finish();
	}

	/**
	 * 登录成功,处理用户信息，返回结果
	 * */
	private void loginSucceed(UserInfo userInfo) {
		// Stores the phone number as both phone number and login name, together with the password
		// that was sent. This lets the old-account layout and the placeholder password work on the
		// next visit. The updated UserInfo is saved before the activity finishes.
		showToast("登录成功，欢迎您！", 3000);
		aQuery.id(R.id.user_icon).image(
				StringUtil.getResString(this, R.string.server)
						+ userInfo.getIcon());
		KeyBoardUtil.hide(this, aQuery.id(R.id.login_password).getEditText());
		userInfo.setPhone_number(phoneNum);
		userInfo.setLogin_name(phoneNum);
		userInfo.setPassword(password);
		userInfo.setHasLogin(true);
		YinweidaoApp.setUserInfo(userInfo);
		back(LOGIN_SUCCEED);
		Log.i("my", YinweidaoApp.getUserInfo().toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_right_tv :
				initNewAccountView();
				break;
			case R.id.login :
				Map<String, Object> params = getInputMap();
				// The account check reads the built map, but the password check reads the raw
				// field, so the placeholder counts as a non-empty password.
				if (params.get("phone").equals("")) {
					showToast("账号不能为空！", 2000);
				} else if (aQuery.id(R.id.login_password).getText().length() == 0) {
					showToast("密码不能为空！", 2000);
				} else {
					showRotateDialog();
					// A new HttpHelper is created for each attempt, and the reply is requested as
					// a String so that onGetData can parse it itself.
					HttpHelper helper = new HttpHelper(this);
					helper.setUrl(StringUtil.getResString(this,
							R.string.api_address));
					helper.post(params, String.class, this, this);
				}
				break;
			case R.id.forget_password :
				startActivity(new Intent(this, ResetProvingActivity.class));
				break;
			case R.id.regist :
				startActivity(new Intent(this, ActivityRegister.class));
				break;
			default :
				break;
		}
	}

	@Override
	public void onError(int ajaxStatusCode, String error) {
		hideRotateDialog();
		showToast("error = " + error, 2000);
	}

	@Override
	public void onGetData(String object) {
		// The dialog is hidden before parsing, so it closes whatever the reply holds.
		hideRotateDialog();
		Log.i("API", object);
		Gson gson = new Gson();
		UserInfo userInfo = gson
				.fromJson(object, UserInfo.class);
		userInfo.setHasLogin(true);
		// Only the success code logs the user in; any other code shows the server's error message
		// in a toast.
		if (userInfo.getError_code() == YinweidaoApp.API_SUCCESS) {
			loginSucceed(userInfo);
		} else {
			showToast("登录失败：" + userInfo.getError_msg(), 2000);
		}
	}
}
