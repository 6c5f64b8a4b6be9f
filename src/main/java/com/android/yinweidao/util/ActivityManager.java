package com.android.yinweidao.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Set;

/**
 * activity 管理器
  */
public class ActivityManager {
	/**
	 * Keyed by class name, so a second instance of the same activity class replaces the first, and
	 * only the latest one is finished.
	 */
	private static HashMap<String, Activity> activitys = new HashMap<String, Activity>();
	
	/** 
	 * 添加activity, 在onCreate方法中调用
	 * @param ac activity
	 */
	public static void add(Activity ac) {
		activitys.put(ac.getClass().getName(), ac);
	}
	
	/** 
	 * 移除activity, 在onDestory方法中调用
	 * @param ac
	 */
	public static void remove(Activity ac) {
		// Only this instance's own entry; a newer one of the same class keeps its place.
		if (activitys.get(ac.getClass().getName()) == ac) {
			activitys.remove(ac.getClass().getName());
		}
	}

	/**
	 *  退出所有activity
	 */
	public static void finishAll() {
		Set<String> keys = activitys.keySet();
		// finish does not change the map here, so iterating the key set while finishing is fine;
		// clear runs only after all are finished.
		for(String key : keys) {
			activitys.get(key).finish();
		}
		activitys.clear();
	}
}
