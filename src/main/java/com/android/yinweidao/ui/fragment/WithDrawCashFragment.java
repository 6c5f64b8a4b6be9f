/*
 * Shows the user's withdrawal figures and links to related screens. On view creation it wires
 * three click targets and posts three independent API requests: the available amount, the amount
 * already withdrawn, and a requested amount. Each reply is parsed by its own helper class and
 * written into its view. The available amount is also kept in sum and handed to the withdrawal
 * screen when its button is tapped. The Alipay ID is redisplayed from the user info on every
 * resume, and also from the email returned by the link screen.
 */
package com.android.yinweidao.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.CashInfo;
import com.android.yinweidao.constant.CashNum;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.ui.activity.RelateAliActivity;
import com.android.yinweidao.ui.activity.WithDrawCashActivity;
import com.android.yinweidao.ui.activity.WithDrawDetailActivity;
import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class WithDrawCashFragment extends BaseFragment implements
		View.OnClickListener {

	private View view;
	private AQuery aQuery;
	/**
	 * Available amount from CanWithDrawHelper's reply. It stays 0 until that reply arrives.
	 */
	private float sum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_withdrawcash, container, false);
		aQuery = new AQuery(view);
		init();
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reread on every resume, so a change saved while another screen was open is shown on
		// return.
		aQuery.id(R.id.ali_email).text(YinweidaoApp.getUserInfo().getAlipayID());
	}

	private void init() {
		aQuery.id(R.id.withdraw_cash_btn).clicked(this);
		aQuery.id(R.id.change_ali_email).clicked(this);
		aQuery.id(R.id.had_cash_view).clicked(this);
	}

	private void initData() {
		getCanWithDraw();
		getHadWithDraw();
		getCacheNum();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The field is updated only for a RESULT_CANCELED result that carries data, using its
		// "email" extra. The request code is not checked.
		if (resultCode == Activity.RESULT_CANCELED && data != null) {
			String ali = data.getStringExtra("email");
			aQuery.id(R.id.ali_email).text(ali);
		}
	}

	private void getCanWithDraw() {
		CanWithDrawHelper canWithDrawHelper = new CanWithDrawHelper();
		HttpHelper helper = new HttpHelper(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(getResString(R.string.api_param_user_id), YinweidaoApp.getUserInfo().getId());
		params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_withdrawal_takeavailable));
		helper.setUrl(getResString(R.string.api_address));
		helper.post(params, String.class, canWithDrawHelper, canWithDrawHelper);
	}

	private void getHadWithDraw() {
		HadWithDrawHelper hadWithDrawHelper = new HadWithDrawHelper();
		HttpHelper helper = new HttpHelper(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(getResString(R.string.api_param_user_id), YinweidaoApp.getUserInfo().getId());
		params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_withdrawal_takesum));
		helper.setUrl(getResString(R.string.api_address));
		helper.post(params, String.class, hadWithDrawHelper, hadWithDrawHelper);
	}

	/**
	 * Unlike the other two requests, this one sends no user ID, only the redirect entry.
	 */
	private void getCacheNum() {
		CacheNumHelper cacheNumHelper = new CacheNumHelper();
		HttpHelper helper = new HttpHelper(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_entry_getrequestamount));
		helper.setUrl(getResString(R.string.api_address));
		helper.post(params, String.class, cacheNumHelper, cacheNumHelper);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_ali_email:
			Intent it = new Intent(getActivity(), RelateAliActivity.class);
			startActivityForResult(it, 1);
			break;
		case R.id.had_cash_view:
			startActivity(new Intent(getActivity(),WithDrawDetailActivity.class));
			break;
		case R.id.withdraw_cash_btn:
			Intent withdrawIntent = new Intent(getActivity(), WithDrawCashActivity.class);
			// Sent as a float extra. A tap before the available-amount reply arrives passes 0.
			withdrawIntent.putExtra("sum", sum);
			startActivity(withdrawIntent);
			break;
		default:
			break;
		}
	}

	class CanWithDrawHelper implements OnGetDataListener<String>,
			OnErrorListener {

		/**
		 * Failures of all three requests are ignored, so the views keep whatever text they already
		 * hold.
		 */
		@Override
		public void onError(int ajaxStatusCode, String error) {

		}

		@Override
		public void onGetData(String object) {
			Log.i("API", object);
			Gson gson = new Gson();
			CashInfo cashInfo = gson.fromJson(object, CashInfo.class);
			if (cashInfo != null) {
				sum = cashInfo.getSum();
				// The float is shown through string concatenation, so for example 12.5f appears as
				// "12.5".
				aQuery.id(R.id.can_cash_c).text(sum + "");
			}
		}
	}

	class HadWithDrawHelper implements OnGetDataListener<String>,
			OnErrorListener {

		@Override
		public void onError(int ajaxStatusCode, String error) {

		}

		@Override
		public void onGetData(String object) {
			Log.i("API", object);
			Gson gson = new Gson();
			CashInfo cashInfo = gson.fromJson(object, CashInfo.class);
			if (cashInfo != null) {
				aQuery.id(R.id.had_cash_h).text(cashInfo.getSum() + "");
			}
		}
	}
	
	class CacheNumHelper implements OnGetDataListener<String>,
		OnErrorListener {
	
		@Override
		public void onError(int ajaxStatusCode, String error) {
			
		}
		
		@Override
		public void onGetData(String object) {
			Log.i("API", object);
			Gson gson = new Gson();
			CashNum cashnum = gson.fromJson(object, CashNum.class);
			if (cashnum != null) {
				// The amount is set as the view's text just as CashNum returns it, with no
				// formatting here.
				aQuery.id(R.id.amount).text(cashnum.getAmount());
			}
		}
	}
}
