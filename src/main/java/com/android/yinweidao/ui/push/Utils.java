package com.android.yinweidao.ui.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

/**
 * Helpers for the push service.
 */
public class Utils {

	/**
	 * Reads a meta-data value of the application tag in the manifest, for example the push
	 * "api_key". Returns null when the context is null, the key is missing or the package cannot
	 * be read.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		// A null context or key returns null without asking the package manager.
		if (context == null || metaKey == null) {
			return null;
		}
		String apiKey = null;
		try {
			// Without GET_META_DATA, ai.metaData would stay null.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// An application with no meta-data at all also gives null.
			if (metaData != null) {
				// A purely numeric value is parsed by the manifest as a number, so it is read
				// back as an Object and turned into text.
				Object value = metaData.get(metaKey);
				if (value != null) {
					apiKey = value.toString();
				}
			}
		} catch (NameNotFoundException e) {
			apiKey = null;
		}
		return apiKey;
	}
}
