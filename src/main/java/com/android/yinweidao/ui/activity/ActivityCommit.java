/*
 * Final registration step: checks that the two password fields match, then posts the data carried
 * in from earlier screens, plus the hashed password and device MAC, to the registration API. The
 * response JSON is parsed into UserInfo. On success the user is marked logged in, stored in
 * YinweidaoApp, and CelendarMainActivity is opened; known error codes show a toast.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.UserInfo;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.util.PhoneUtil;
import com.android.yinweidao.util.StringUtil;
import com.android.yinweidao.util.TitleUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ActivityCommit extends BaseActivity implements View.OnClickListener, OnGetDataListener<String>, OnErrorListener{
	/**
	 * Form values filled by getInputMap; number and pwd are used again by LoginSuccess after the
	 * response arrives.
	 */
	private String mac;
	private String pwd;
	private String pwdagain;
	private String name;
	private String number;
	private String recommend;
	private int provinceId;
	private int cityId;
	private String icon;
	private String msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit);
		init();
	}
	public void init(){
		TitleUtil.setTitle(this, "注册");
		aQuery.id(R.id.finish).clicked(this);
	}
	private Map<String, Object> getInputMap() {
		Map<String,Object> params = new HashMap<String, Object>();
		// Both passwords are sent as MD5 of the trimmed text. This overwrites the plain values
		// that onClick compared, so pwd holds the hash from here on.
		pwd = StringUtil.md5(aQuery.id(R.id.pwd).getText().toString().trim());
		pwdagain = StringUtil.md5(aQuery.id(R.id.pwdagain).getText().toString().trim());
		Intent intent = getIntent();
		mac = PhoneUtil.getMac(this);
		// All other registration data come from intent extras set by the launching screen; the
		// icon is attached as a File only when a non-empty path was given.
		String path = intent.getStringExtra("iconPath");
		if(path!=null&&!path.equals("")){
			File f = new File(path);
			params.put("icon", f);
		}
		name = intent.getStringExtra("name");
		number = intent.getStringExtra("phone");
		recommend = intent.getStringExtra("recphone");
		// Missing province or city extras default to 0.
		provinceId = intent.getIntExtra("province", 0);
		cityId = intent.getIntExtra("city", 0);
		msg = intent.getStringExtra("code");
		params.put("name", name);
		params.put("phone", number);
		params.put("pwd", pwd);
		params.put("recphone", recommend);
		params.put("province", provinceId);
		params.put("city", cityId);
		params.put("mac", mac);
		params.put("code", msg);
		// Route parameter that selects the registration endpoint on the shared API address.
		params.put("r", "entry/reg");
		return params;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;

		case R.id.finish:
			pwd = aQuery.id(R.id.pwd).getText().toString().trim();
			pwdagain = aQuery.id(R.id.pwdagain).getText().toString().trim();
			// The empty check runs before the match check, so two empty fields give the
			// empty-password message.
			if(pwd.equals("")||pwdagain.equals("")){
				showToast("密码不能为空", 2000);
			}else{
				if(pwd.equals(pwdagain)){
					// The dialog is hidden again in onGetData or onError.
					showRotateDialog();
					Map<String, Object> params = getInputMap();
					HttpHelper helper = new HttpHelper(this);
					helper.setUrl(StringUtil.getResString(this, R.string.api_address));
					helper.post(params, String.class, this, this);
				}
				else{
					showToast("两次密码不一致", 2000);
				}
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onError(int ajaxStatusCode, String error) {
		showToast("error="+error, 3000);
		hideRotateDialog();
	}
	@Override
	public void onGetData(String object) {
		hideRotateDialog();
		Log.i("API", object);
		Gson gson = new Gson();
		UserInfo userInfo = gson.fromJson(object, UserInfo.class);
		// Codes other than success and the five listed produce no message; the dialog is already
		// hidden in every case.
		if(userInfo.getError_code()==YinweidaoApp.API_SUCCESS){
			LoginSuccess(userInfo);
		}else if(userInfo.getError_code()==105){
			showToast("验证码无效", 2000);
		}
		else if(userInfo.getError_code()==106){
			showToast("用户已存在", 2000);
		}
		else if(userInfo.getError_code()==107){
			showToast("推荐人不存在", 2000);
		}
		else if(userInfo.getError_code()==108){
			showToast("手机号码长度不正确", 2000);
		}
		else if(userInfo.getError_code()==109){
			showToast("推荐人手机号码长度不正确", 2000);
		}
		
	}
	private void LoginSuccess(UserInfo userInfo){
		Log.i("my", "userInfo = "+userInfo.toString());
		showToast("注册成功，欢迎您！", 3000);
		userInfo.setHasLogin(true);
		// Phone and login name come from the intent's phone extra rather than the response; the
		// password is the MD5 value that getInputMap left in pwd.
		userInfo.setPhone_number(number);
		userInfo.setLogin_name(number);
		userInfo.setPassword(pwd);
		//保存用户信息到APP中
		YinweidaoApp.setUserInfo(userInfo);
		//切换界面
		Intent intent = new Intent(this,CelendarMainActivity.class);
		startActivity(intent);
		this.finish();
	}
}
