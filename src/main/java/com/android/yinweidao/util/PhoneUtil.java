/*
 * Static helpers that read device facts from a Context: screen width, dp and px conversion by
 * display density, the wifi MAC text and a writable root folder. None of them keeps any state.
 */
package com.android.yinweidao.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;

/**
 * 手机信息工具
 */
public class PhoneUtil {

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer; for
		// example, 3dp at density 1.5 is 4.5, then 5.0, then 5.
		return (int) (dp * density + 0.5f);
	}

	public static int px2dp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		// Same rounding: 5px at density 1.5 is 3.33, then 3.83, then 3.
		return (int) (px / density + 0.5f);
	}

	/**
	 * Mac address of the wifi interface, "" when it cannot be read.
	 */
	public static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null && info.getMacAddress() != null) {
					return info.getMacAddress();
				}
			}
		} catch (SecurityException e) {
			// Reading without the wifi permission lands here and falls through to the empty
			// result.
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The SD card's root when it is mounted and writable, else the app's private files folder.
	 */
	public static String getPhoneDirectory(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = Environment.getExternalStorageDirectory();
			// A card that is mounted but not writable falls back to internal storage.
			if (dir != null && dir.canWrite()) {
				return dir.getAbsolutePath();
			}
		}
		// The app's private files folder, which needs no storage permission.
		return context.getFilesDir().getAbsolutePath();
	}
}
