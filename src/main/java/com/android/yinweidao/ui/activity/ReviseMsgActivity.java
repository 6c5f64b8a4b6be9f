/*
 * Edits one field of the signed-in user's profile: nickname, email or province/city. The field is
 * chosen by the "requestCode" intent extra. onCreate reads that code, and init lays out the
 * matching controls. A save click builds a parameter map that HttpHelper posts, with this activity
 * as both the data and the error listener. onGetData parses the reply as a BaseResult. On success
 * it writes the new value into the shared user info from YinweidaoApp and returns OK; otherwise it
 * returns FAIL, so the caller learns the outcome only through the result code.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.yinweidao.R;
import com.android.yinweidao.adapter.SpinnerAdapter;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.BaseResult;
import com.android.yinweidao.constant.CityInfo;
import com.android.yinweidao.constant.UserInfo;
import com.android.yinweidao.db.CityDAO;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ReviseMsgActivity extends BaseActivity implements View.OnClickListener,OnGetDataListener<String>,OnErrorListener {
	/**
	 * User id sent as "userid". It is read after init(), but only the save path uses it, so that
	 * order does not matter.
	 */
	private String Id;
/**
 * OK and FAIL are the result codes passed to setResult through goBack. NAME, AREA and EMAIL are
 * the request codes this screen expects in the intent.
 */
public static final int OK = 10;
public static final int FAIL = 20;
public static final int NAME = 3;
public static final int AREA = 4;
public static final int EMAIL = 5;
/**
 * Copied from the intent extra, with a default of -1. Any value other than NAME, AREA or EMAIL
 * leaves a save button whose click does nothing.
 */
private int requestCode;
private Spinner province,city;
private RelativeLayout edit_R ,edit_Re;
private Button savebtn,cleanbtn;
private SpinnerAdapter provinceAdapter;
private SpinnerAdapter cityAdapter;
private CityDAO dao;
/**
 * Sent as "province" and "city". Both start at 2 and are overwritten by the spinner listeners when
 * a selection is reported.
 */
private int provinceID = 2;
private int cityID = 2;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_revisemsg);
	requestCode = getIntent().getIntExtra("requestCode", -1);
	Log.i("my","requestCode = " + requestCode);
	init();
	Id = YinweidaoApp.getUserInfo().getId();
}
/**
 * Returns to the caller with an empty Intent, so only resultCode (OK or FAIL) carries information.
 */
private void goBack(int resultCode) {
	Intent i = new Intent();
	setResult(resultCode, i);
	finish();
}
private void init(){
	province = (Spinner) findViewById(R.id.province_spi);
	city = (Spinner) findViewById(R.id.city_spi);
	edit_R = (RelativeLayout) findViewById(R.id.edit_R);
	edit_Re = (RelativeLayout) findViewById(R.id.edit_Re);
	aQuery.id(R.id.savebtn).clicked(this);
	// NAME and EMAIL share the editname field and the clear button. AREA hides that block (edit_R)
	// and shows the spinner block (edit_Re) instead.
	switch (requestCode) {
	case NAME:
		aQuery.id(R.id.edittitle).text("编辑昵称");
		aQuery.id(R.id.editname).text(YinweidaoApp.getUserInfo().getName());
		aQuery.id(R.id.cleanbtn).clicked(this);
		break;
	case AREA:
		aQuery.id(R.id.edittitle).text("编辑所在区域");
		edit_R.setVisibility(View.GONE);
		edit_Re.setVisibility(View.VISIBLE);
		initadapter();
		break;
	case EMAIL:
		aQuery.id(R.id.edittitle).text("编辑邮箱");
		aQuery.id(R.id.editname).text(YinweidaoApp.getUserInfo().getEmail());
		aQuery.id(R.id.cleanbtn).clicked(this);
		break;
	}
}
public void initadapter(){
	dao = new CityDAO(this);
	// The city spinner starts from the cities under id 2, the same value provinceID and cityID
	// start at.
	provinceAdapter = new SpinnerAdapter(this, dao.getCitys(CityDAO.CITY_LEVEL_PROVINCE));
	cityAdapter = new SpinnerAdapter(this, dao.getChildCitys(2));
	province.setAdapter(provinceAdapter);
	city.setAdapter(cityAdapter);
	province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			CityInfo province = (CityInfo) provinceAdapter.getItem(position);
			provinceID = province.getId();
			cityAdapter.update(dao.getChildCitys(province.getId()));
			city.setSelection(0, true);
			}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	});
	city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CityInfo city = (CityInfo) cityAdapter.getItem(position);
				cityID = city.getId();
	}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	});
}
	@Override
	public void onClick(View v) {
		// The clear button only empties the text field; nothing is sent until save.
		switch (v.getId()) {
		case R.id.cleanbtn:
			aQuery.id(R.id.editname).text("");
			break;
		case R.id.savebtn:
			switch (requestCode) {
			case NAME:
				Map<String,Object> params = getInputMap();
				Log.i("wu","newName="+params.get("name"));
				// getInputMap trims the text first, so a name made only of spaces is rejected too.
				// No loading dialog is shown in that case.
				if (params.get("name").equals("")) {
					showToast("输入的昵称不能为空", 2000);
				} else {
					showRotateDialog();
					HttpHelper httpHelper = new HttpHelper(this);
					httpHelper.setUrl(getResString(R.string.api_address));
					httpHelper.post(params, String.class, this, this);
			}
				break;
			case AREA:
				// Unlike the text cases, the area save has no input check and shows no loading
				// dialog. Both callbacks still call hideRotateDialog.
				Map<String,Object> paramsA = getInputMapAREA();
				HttpHelper httpHelperA = new HttpHelper(this);
				httpHelperA.setUrl(getResString(R.string.api_address));
				httpHelperA.post(paramsA, String.class, this, this);
				break;
			case EMAIL:
				Map<String,Object> paramsE = getInputMapEmail();
				if (paramsE.get("email").equals("")) {
					showToast("输入的邮箱地址不能为空", 2000);
				} else {
					showRotateDialog();
					HttpHelper httpHelperE = new HttpHelper(this);
					httpHelperE.setUrl(getResString(R.string.api_address));
					httpHelperE.post(paramsE, String.class, this, this);
				}
				break;
			}
			break;
		}
	}
	/**
	 * All three builders post to the same route, "entry/changeuserinfo", with the user id. They
	 * differ only in the field that carries the new value.
	 */
	private Map<String,Object> getInputMap() {
		Map<String,Object> params = new HashMap<String, Object>();
		String newName = aQuery.id(R.id.editname).getEditText().getText().toString().trim();
		params.put("userid", Id);
		params.put("name", newName);
		params.put("r", "entry/changeuserinfo");
		return params;
	}
	private Map<String,Object> getInputMapEmail() {
		Map<String,Object> paramsE = new HashMap<String, Object>();
		String newEmail = aQuery.id(R.id.editname).getEditText().getText().toString().trim();
		paramsE.put("userid", Id);
		paramsE.put("email", newEmail);
		paramsE.put("r", "entry/changeuserinfo");
		return paramsE;
	}
	private Map<String,Object> getInputMapAREA() {
		Map<String,Object> paramsA = new HashMap<String, Object>();
		paramsA.put("userid", Id);
		paramsA.put("province", provinceID);
		paramsA.put("city", cityID);
		paramsA.put("r", "entry/changeuserinfo");
		return paramsA;
	}
	@Override
	public void onError(int ajaxStatusCode, String error) {
		// On a request failure the dialog is dismissed and the screen stays open, so the user can
		// press save again.
		hideRotateDialog();
		showToast("error = "+error, 2000);
	}
	@Override
	public void onGetData(String object) {
		Log.i("API", object);
		hideRotateDialog();
		Gson gson = new Gson();
		BaseResult bResult = gson.fromJson(object, BaseResult.class);
		// On success the cached user info is patched before goBack, so the caller can read the new
		// value from YinweidaoApp. The text field is read again here rather than taken from the
		// sent map.
		if (bResult.getError_code() == YinweidaoApp.API_SUCCESS) {
			UserInfo userInfo = YinweidaoApp.getUserInfo();
			if (requestCode == NAME) {
				userInfo.setName(aQuery.id(R.id.editname).getEditText().getText().toString().trim());
			} else
				if (requestCode == AREA) {
					// The ids are stored as strings; for example, provinceID 2 becomes "2".
					userInfo.setProvinceID(provinceID + "");
					userInfo.setCityID(cityID + "");
			} else 
				if (requestCode == EMAIL) {
					userInfo.setEmail(aQuery.id(R.id.editname).getEditText().getText().toString().trim());
			}
			YinweidaoApp.setUserInfo(userInfo);
			goBack(OK);
			
		} else {
			// Any other error_code closes the screen with FAIL and leaves the cached user info
			// unchanged.
			goBack(FAIL);
		} 
	}
}
