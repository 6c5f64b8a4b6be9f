package com.android.yinweidao.http;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

/**
 * Turns a reply body into an object of the requested type with Gson. AQuery hands String,
 * byte[], JSONObject and Bitmap replies over without calling it.
 */
public class GsonTransformer implements Transformer {

	private static final String DEFAULT_ENCODING = "UTF-8";

	private static GsonTransformer instance = null;

	private Gson gson;

	private GsonTransformer() {
		gson = new Gson();
	}

	/**
	 * Synchronized so that concurrent first calls still share one instance. Gson itself can be
	 * used from several threads.
	 */
	public static synchronized GsonTransformer getInstance() {
		if (instance == null) {
			instance = new GsonTransformer();
		}
		return instance;
	}

	/**
	 * Returns null for an empty body or one that is not JSON of that type; HttpHelper then
	 * reports an error.
	 */
	@Override
	public <T> T transform(String url, Class<T> type, String encoding,
			byte[] data, AjaxStatus status) {
		if (type == null || data == null) {
			return null;
		}
		String json;
		try {
			json = new String(data, encoding == null ? DEFAULT_ENCODING : encoding);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name from the reply falls back to UTF-8 instead of dropping the
			// body.
			try {
				json = new String(data, DEFAULT_ENCODING);
			} catch (UnsupportedEncodingException e1) {
				return null;
			}
		}
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			Log.w("API", "cannot decode " + type.getSimpleName() + " from " + url + ": " + e.getMessage());
			return null;
		}
	}
}
