// Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK, which cannot be had
// here. There is no analytics server, so the calls the app makes record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
