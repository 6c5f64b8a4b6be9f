/*
 * Handles the first step of a password reset. The code button checks that a phone number is
 * entered, starts a countdown and posts a send-code request; the activity itself handles the
 * reply. The next button needs both a phone number and a code, and passes them as extras to
 * ResetPasswordActivity without checking the code here. The countdown works the same way as on the
 * Alipay screen: TimeCount writes the static count and messages the static handler, which updates
 * the button through the static aQuery and context.
 */
package com.android.yinweidao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.BaseResult;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.util.TitleUtil;
import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ResetProvingActivity extends BaseActivity implements
		View.OnClickListener, OnGetDataListener<String>, OnErrorListener {

	/**
	 * These are static so that the static handler can reach the current screen's views.
	 */
	private static AQuery aQuery;
	private static Context context;
	/**
	 * Holds the remaining seconds, and 0 means idle; the value survives across instances of this
	 * screen.
	 */
	public static long count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetproving);
		init();

	}

	private void init() {
		aQuery = new AQuery(this);
		context = this;
		TitleUtil.setTitle(this, "重置密码验证");
		aQuery.id(R.id.get_proving_btn).clicked(this);
		aQuery.id(R.id.next_btn).clicked(this);
		timeCount = new TimeCount(millisInFuture, countDownInterval);// 构造CountDownTimer对象
		// The screen opens with a locked button if a previous instance's countdown is still
		// running.
		if (count != 0) {
			aQuery.id(R.id.get_proving_btn).text(count + "秒")
					.clickable(false);
			aQuery.id(R.id.get_proving_btn).backgroundColor(
					context.getResources().getColor(R.color.gray_text));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.get_proving_btn:
			// Only emptiness is checked here, not the format of the number.
			if (aQuery.id(R.id.input_phoneNum_ed).getText().toString()
					.equals("")) {
				showToast("手机号不能为空！", 2000);
				return;
			}
			// The timer starts before the request, so the button locks at once; a failure reply
			// unlocks it in onError.
			timeCount.start();
			// 发送请求
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(getResString(R.string.api_param_phone),
					aQuery.id(R.id.input_phoneNum_ed).getText().toString());
			params.put(getResString(R.string.api_param_redirect),
					getResString(R.string.api_entry_sendcoderesetpwd));
			HttpHelper hh = new HttpHelper(this);
			hh.setUrl(getResString(R.string.api_address));
			hh.post(params, String.class, this, this);
			break;
		// The code is not verified on this screen; it is sent together with the new password on
		// the next screen.
		case R.id.next_btn:
			if (aQuery.id(R.id.input_phoneNum_ed).getText().toString()
					.equals("")) {
				showToast("手机号不能为空！", 2000);
				return;
			}
			if (aQuery.id(R.id.input_proving_ed).getText().toString()
					.equals("")) {
				showToast("验证码不能为空！", 2000);
				return;
			}
			// 启动下一个页面
			Intent intent = new Intent(this, ResetPasswordActivity.class);
			intent.putExtra("phone", aQuery.id(R.id.input_phoneNum_ed)
					.getText().toString());
			intent.putExtra("proving", aQuery.id(R.id.input_proving_ed)
					.getText().toString());
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onError(int ajaxStatusCode, String error) {
		// Stops further ticks, then resets count to 0 and posts message 1 so the button becomes
		// usable again.
		timeCount.cancel();
		timeCount.onFinish();
		showToast("获取短信失败", 2000);
	}

	@Override
	public void onGetData(String object) {
		Gson gson = new Gson();
		BaseResult baseResult = gson.fromJson(object, BaseResult.class);
		if (baseResult.getError_code() == YinweidaoApp.API_SUCCESS) {
			showToast("请求已经发送成功，请稍等！", 2000);
		} else {
			// A non-success code reuses the transport-error path with status 0, so the countdown
			// ends and the failure toast shows.
			onError(0, baseResult.getError_msg());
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
			// Whole seconds left, rounded down: 30500 ms gives 30.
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
			// Timer messages are ignored once no screen is attached.
			if (aQuery == null)
				return;
			switch (msg.what) {
			case 0:
				// A last tick below one second gives 0, and the check skips it so "0秒" is never
				// shown.
				if (count != 0) {
					aQuery.id(R.id.get_proving_btn)
							.text(count + "秒").clickable(false);
					aQuery.id(R.id.get_proving_btn).backgroundColor(
							context.getResources().getColor(R.color.gray_text));
				}
				break;
			case 1:
				aQuery.id(R.id.get_proving_btn).text("获取验证码").clickable(true);
				aQuery.id(R.id.get_proving_btn).backgroundColor(
						context.getResources().getColor(
								R.color.title_green));
				break;
			}
		}
	};

}
