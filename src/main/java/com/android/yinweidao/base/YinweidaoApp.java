/*
 * Application object that publishes itself through a static reference, loads the API success code
 * from resources, and reads and writes the stored user record through SharedPreferencesUtil. It
 * also keeps a list of activities that callers register and unregister, so exit can finish them
 * together. The static helpers work only after onCreate has run.
 */
package com.android.yinweidao.base;

import android.app.Activity;

import com.android.yinweidao.R;
import com.android.yinweidao.constant.UserInfo;
import com.android.yinweidao.util.SharedPreferencesUtil;
import com.baidu.frontia.FrontiaApplication;

import java.util.LinkedList;
import java.util.List;

public class YinweidaoApp extends FrontiaApplication {
	private static YinweidaoApp yinweidaoApp;
	private List<Activity> activityList = new LinkedList<Activity>();
	public static int API_SUCCESS = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// getApplication returns null until this assignment runs.
		yinweidaoApp = this;
		API_SUCCESS = this.getResources().getInteger(
				R.integer.api_const_result_ok);
	}

	public static YinweidaoApp getApplication() {
		return yinweidaoApp;
	}

	/**
	 * Never returns null: a missing record becomes a fresh UserInfo, and a logged-out one is
	 * rebuilt from only its login name, password and icon.
	 */
	public static UserInfo getUserInfo() {
		UserInfo userInfo = SharedPreferencesUtil.getUserInfo(getApplication());
		if (userInfo == null) {
			userInfo = new UserInfo();
		} else {
			if (!userInfo.isHasLogin()) {
				userInfo = new UserInfo(userInfo.getLogin_name(),
						userInfo.getPassword(), userInfo.getIcon());
			}
		}
		return userInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		SharedPreferencesUtil.putUser(getApplication(), userInfo);
	}

	/**
	 * Only clears the login flag, so the credentials stay stored for getUserInfo to refill.
	 */
	public static void logout() {
		if (SharedPreferencesUtil.getUserInfo(getApplication()) != null) {
			UserInfo userInfo = SharedPreferencesUtil
					.getUserInfo(getApplication());
			userInfo.setHasLogin(false);
			SharedPreferencesUtil.putUser(getApplication(), userInfo);
		}
	}

	/**
	 * True only when the login name is exactly the empty string.
	 */
	public static boolean isNewConsumer() {
		return getUserInfo().getLogin_name().equals("") ? true : false;
	}

	public static boolean isLogin() {
		return getUserInfo().isHasLogin();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * Finishes every registered activity but leaves the list unchanged.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (activity != null)
				activity.finish();
		}
	}
}
