package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.yinweidao.R;
import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.util.SharedPreferencesUtil;

/**
 * 启动页：显示启动画面，首次运行时记录下来，稍后进入首页。
 */
public class StartActivity extends BaseActivity {
	/**
	 * How long the start screen stays before the home screen opens.
	 */
	private static final int START_DELAY = 1000;
	/**
	 * Created on the main thread, so rGoMain runs there.
	 */
	private Handler handler = new Handler();
	private Runnable rGoMain = new Runnable() {
		@Override
		public void run() {
			goMain();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// A missing key reads as true, so only the very first start sees the flag set.
		if (isFirstRun()) {
			SharedPreferencesUtil.putBoolean(getApplicationContext(), Urls.FIRST_RUN, false);
		}
		// Nothing is loaded during the wait; the delay alone decides when the home screen opens.
		handler.postDelayed(rGoMain, START_DELAY);
	}

	private boolean isFirstRun() {
		return SharedPreferencesUtil.getBoolean(getApplicationContext(), Urls.FIRST_RUN, true);
	}

	private void goMain() {
		Intent intent = new Intent(StartActivity.this, CelendarMainActivity.class);
		startActivity(intent);
		// Finished so that back from the home screen does not return to the start screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the start screen early, e.g. with back, does not open the home screen later.
		handler.removeCallbacks(rGoMain);
	}
}
