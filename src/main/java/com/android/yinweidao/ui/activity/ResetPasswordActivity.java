/*
 * Handles the last step of a password reset. The phone number and SMS code come from the previous
 * screen as intent extras. On the finish click, both password fields must be non-empty and equal,
 * and then the MD5 of the password is posted together with the phone and code. The activity itself
 * receives the reply and, on success, returns to the login screen.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.BaseResult;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.util.StringUtil;
import com.android.yinweidao.util.TitleUtil;
import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener, OnGetDataListener<String>, OnErrorListener {

	private String phone;
	private String proving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		// getStringExtra returns null when the previous screen did not put these extras.
		phone = getIntent().getStringExtra("phone");
		proving = getIntent().getStringExtra("proving");
		init();
	}

	private void init() {
		TitleUtil.setTitle(this, "重置密码");
		aQuery.id(R.id.finish_btn).clicked(this);
	}

	private Map<String, Object> getInputMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The password is hashed without trimming, so leading or trailing spaces count as part of
		// it, and only the hash is sent.
		String newPsw = StringUtil.md5(aQuery.id(R.id.input_password_ed)
				.getText().toString());
		params.put(getResString(R.string.api_param_pwd), newPsw);
		params.put(getResString(R.string.api_param_phone), phone);
		params.put(getResString(R.string.api_param_code), proving);
		params.put(getResString(R.string.api_param_redirect),
				getResString(R.string.api_entry_resetpwd));
		return params;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.finish_btn:

			// The empty check comes first, so two empty fields report "empty" and not "match".
			if (aQuery.id(R.id.input_password_ed).getText().toString()
					.equals("")
					|| aQuery.id(R.id.input_password_again_ed).getText()
							.toString().equals("")) {
				showToast("密码不能为空！", 2000);
				return;
			}
			if (!aQuery.id(R.id.input_password_ed).getText().toString()
					.equals(aQuery.id(R.id.input_password_again_ed).getText()
							.toString())) {
				showToast("两次输入的密码不一样！", 2000);
				return;
			}
			Map<String, Object> params = getInputMap();
			HttpHelper hh = new HttpHelper(this);
			hh.setUrl(getResString(R.string.api_address));
			// This activity receives both the parsed reply and transport errors.
			hh.post(params, String.class, this, this);
			break;
		}

	}

	@Override
	public void onError(int ajaxStatusCode, String error) {
		showToast("修改密码失败！", 2000);
	}

	@Override
	public void onGetData(String object) {
		Gson gson = new Gson();
		BaseResult baseResult = gson.fromJson(object, BaseResult.class);
		Log.i("my", object);
		if (baseResult.getError_code() == YinweidaoApp.API_SUCCESS) {
			showToast("修改密码成功！", 2000);
			// With CLEAR_TOP, if a LoginActivity is already in the task, the screens above it
			// (this one and the verification screen) are finished.
			Intent intent = new Intent(this, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showToast("修改密码失败:" + baseResult.getError_msg(), 2000);
		}
	}

}
