/*
 * Collects a withdrawal amount, checks it on the device, and posts it to the API address with the
 * redirect, user id and value parameters. The reply comes back to onGetData or onError, and both
 * close the spinner shown before the post. onCreate must read sum before init, because init writes
 * it into the balance label. On success the activity returns RESULT_OK and finishes; on any other
 * reply it stays open and shows the server message when there is one.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.BaseResult;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.util.TitleUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分提现：输入提现金额，提交到已关联的支付宝账户。The available balance comes in the float
 * extra "sum" from WithDrawCashFragment; an amount above it is refused before anything is sent.
 */
public class WithDrawCashActivity extends BaseActivity implements View.OnClickListener,
		OnGetDataListener<String>, OnErrorListener {

	private float sum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawcash);
		// A missing extra gives 0, and then every positive amount fails the value > sum check.
		sum = getIntent().getFloatExtra("sum", 0);
		init();
	}

	private void init() {
		TitleUtil.setTitle(this, "提现");
		// The float prints as Java formats it, so 12.5 shows as "12.5" and 100 shows as "100.0".
		aQuery.id(R.id.sum_tv_c).text(sum + "");
		aQuery.id(R.id.commit_btn).clicked(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on resume, so an account linked meanwhile shows here.
		aQuery.id(R.id.ali_email).text(YinweidaoApp.getUserInfo().getAlipayID());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_btn:
			commit();
			break;
		default:
			break;
		}
	}

	private void commit() {
		// With no linked account the user goes to the linking screen instead, and onResume shows
		// the new account on return.
		if (TextUtils.isEmpty(YinweidaoApp.getUserInfo().getAlipayID())) {
			showToast("请先关联支付宝账户", 2000);
			startActivity(new Intent(this, RelateAliActivity.class));
			return;
		}
		String input = aQuery.id(R.id.input_sum_ed).getText().toString().trim();
		float value;
		try {
			// Empty input throws here and ends in the catch below with the format toast.
			value = Float.parseFloat(input);
		} catch (NumberFormatException e) {
			showToast("请输入正确的提现金额", 2000);
			return;
		}
		if (value <= 0) {
			showToast("提现金额必须大于0", 2000);
			return;
		}
		// Example: with sum 50, an input of 50.01 is refused and 50 passes.
		if (value > sum) {
			showToast("提现金额不能超过可提现金额" + sum, 2000);
			return;
		}
		// The spinner appears only after every check passes, so no early return leaves a dialog to
		// hide.
		showRotateDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_withdrawal_take));
		params.put(getResString(R.string.api_param_user_id), YinweidaoApp.getUserInfo().getId());
		// The trimmed text is sent rather than the parsed float, so the server gets "10.50" as
		// typed, not 10.5.
		params.put(getResString(R.string.api_param_value), input);
		HttpHelper helper = new HttpHelper(this);
		helper.setUrl(getResString(R.string.api_address));
		// This activity is both the data listener and the error listener.
		helper.post(params, String.class, this, this);
	}

	@Override
	public void onError(int ajaxStatusCode, String error) {
		hideRotateDialog();
		showToast(R.string.tips_network_error, 2000);
	}

	@Override
	public void onGetData(String object) {
		Log.i("API", object);
		hideRotateDialog();
		// The result is checked for null on the next line before its fields are read.
		BaseResult result = new Gson().fromJson(object, BaseResult.class);
		if (result != null && result.getError_code() == YinweidaoApp.API_SUCCESS) {
			showToast("提现申请已提交", 2000);
			// Tells the starting activity that a request was submitted.
			setResult(RESULT_OK);
			finish();
		} else {
			// Example: an error_msg of "余额不足" gives "提现失败:余额不足"; a null result or message gives
			// just "提现失败".
			showToast("提现失败" + (result == null || result.getError_msg() == null ? "" : ":" + result.getError_msg()), 2000);
		}
	}
}
