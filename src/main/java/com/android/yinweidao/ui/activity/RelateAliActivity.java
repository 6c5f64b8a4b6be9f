/*
 * Binds the user's Alipay account after an SMS code check. The code button starts a countdown and
 * posts a send-code request through ProvingHelper, and the commit button checks the input and
 * posts the account and code through AliHelper. TimeCount does not touch views: it writes the
 * remaining seconds into the static count and posts messages to the static handler, which updates
 * the code button through the static aQuery and context. The countdown state is static, so a
 * countdown that started on one screen still shows on a later instance of this screen.
 */
package com.android.yinweidao.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.BaseResult;
import com.android.yinweidao.constant.UserInfo;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.util.StringUtil;
import com.android.yinweidao.util.TitleUtil;
import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class RelateAliActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These are static so that the static handler can reach the current screen's views; init
	 * repoints them at the newest instance.
	 */
	private static AQuery aQuery;
	private static Context context;
	/**
	 * Holds the remaining seconds of the countdown, and 0 means no countdown is running, so a
	 * value above zero outlives the screen that started it.
	 */
	public static long count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relateali);
		init();
	}

	private void init() {
		aQuery = new AQuery(this);
		context = this;
		timeCount = new TimeCount(millisInFuture, countDownInterval);// 构造CountDownTimer对象

		TitleUtil.setTitle(this, "关联支付宝账户");
		aQuery.id(R.id.ali_get_proving).clicked(this);
		aQuery.id(R.id.ali_commit).clicked(this);

		// A countdown that started on an earlier instance is still running, so the button opens
		// locked; for example, count 42 shows "42秒".
		if (count != 0) {
			aQuery.id(R.id.ali_get_proving).text(count + "秒")
					.clickable(false);
			aQuery.id(R.id.ali_get_proving).backgroundColor(
					context.getResources().getColor(R.color.gray_text));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs again on each return to the screen, so the label shows the stored Alipay ID
		// from the app-wide user info.
		aQuery.id(R.id.ali_email).text(YinweidaoApp.getUserInfo().getAlipayID());
	}

	private void getProving() {
		// The timer starts before the request is posted, so the button locks at once; a failure
		// reply unlocks it through ProvingHelper.onError.
		timeCount.start();
		ProvingHelper provingHelper = new ProvingHelper();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(getResString(R.string.api_param_task_user_id),
				YinweidaoApp.getUserInfo().getId());
		params.put(getResString(R.string.api_param_redirect),
				getResString(R.string.api_entry_sendcode));

		HttpHelper hh = new HttpHelper(this);
		hh.setUrl(getResString(R.string.api_address));
		hh.post(params, String.class, provingHelper, provingHelper);
	}

	private void commit() {
		String account = aQuery.id(R.id.ali_email_ed).getText().toString()
				.trim();
		String proving = aQuery.id(R.id.ali_pro_ed).getText().toString()
				.trim();

		// The account passes if it looks like either a phone number or an email address.
		if (!StringUtil.isPhone(account) && !StringUtil.isEmail(account)) {
			showToast("支付宝账号输入有误", 2000);
			return;
		}

		if (proving.equals("")) {
			showToast("验证码不能为空", 2000);
			return;
		}

		// The dialog is hidden again in both AliHelper callbacks.
		showRotateDialog();
		AliHelper aliHelper = new AliHelper();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(getResString(R.string.api_param_task_user_id),
				YinweidaoApp.getUserInfo().getId());
		params.put("account", account);
		params.put("code", proving);
		params.put("r", "entry/setalipay");

		HttpHelper hh = new HttpHelper(this);
		hh.setUrl(getResString(R.string.api_address));
		hh.post(params, String.class, aliHelper, aliHelper);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ali_get_proving:
			showToast("验证码发送中，请稍候！", 2000);
			getProving();
			break;
		case R.id.ali_commit:
			commit();
			break;
		}
	}

	/**
	 * 获取验证码
	 * 
	 */
	class ProvingHelper implements OnGetDataListener<String>, OnErrorListener {

		@Override
		public void onError(int ajaxStatusCode, String error) {
			// cancel stops further ticks, and the direct onFinish call sets count to 0 and posts
			// message 1, which makes the button clickable again.
			timeCount.cancel();
			timeCount.onFinish();
			showToast("获取验证码失败", 2000);
		}

		@Override
		public void onGetData(String object) {
			Log.i("API", object);
			Gson gson = new Gson();
			BaseResult baseResult = gson.fromJson(object, BaseResult.class);

			// A reply that parses but carries a non-success code is treated as an error, so the
			// countdown also ends early; on success the countdown keeps running.
			if (baseResult.getError_code() != YinweidaoApp.API_SUCCESS) {
				onError(0, baseResult.getError_msg());
			}
		}

	}

	class AliHelper implements OnGetDataListener<String>, OnErrorListener {

		@Override
		public void onError(int ajaxStatusCode, String error) {
			hideRotateDialog();
			showToast("获取验证码失败", 2000);
		}

		@Override
		public void onGetData(String object) {
			Log.i("API", object);
			hideRotateDialog();
			Gson gson = new Gson();
			BaseResult baseResult = gson.fromJson(object, BaseResult.class);
			if (baseResult.getError_code() == YinweidaoApp.API_SUCCESS) {

				showToast("更新成功", 2000);
				UserInfo userInfo = YinweidaoApp.getUserInfo();
				// The account is read from the input field again when the reply arrives, then
				// written into the shared user info.
				userInfo.setAlipayID(aQuery.id(R.id.ali_email_ed).getText()
						.toString().trim());
				YinweidaoApp.setUserInfo(userInfo);
				finish();

			} else {
				showToast("更新失败:" + baseResult.getError_msg(), 2000);
			}
		}

	}

	/*
	 * 定义一个倒计时的内部类
	 */
	static class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			Message msg = new Message();
			msg.what = 1;
			count = 0;
			handler.sendMessage(msg);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			Message msg = new Message();
			msg.what = 0;
			// Integer division drops the fraction, so 59999 ms left gives 59.
			count = millisUntilFinished / 1000;
			handler.sendMessage(msg);
		}
	}

	private TimeCount timeCount;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown goes on for the next screen, but holds no finished screen.
		if (context == this) {
			context = null;
			aQuery = null;
		}
	}

	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive after the last screen is destroyed are dropped.
			if (aQuery == null)
				return;
			switch (msg.what) {
			case 0:
				// The final tick can give 0 (for example, 800 ms left), and the check skips it so
				// the button never shows "0秒".
				if (count != 0) {
					aQuery.id(R.id.ali_get_proving).text(count + "秒").clickable(false);
					aQuery.id(R.id.ali_get_proving).backgroundColor(
							context.getResources().getColor(R.color.gray_text));
				}
				break;
			case 1:
				aQuery.id(R.id.ali_get_proving).text("获取验证码").clickable(true);
				aQuery.id(R.id.ali_get_proving).backgroundColor(
						context.getResources().getColor(
								R.color.title_green));
				break;
			}
		}
	};

}
