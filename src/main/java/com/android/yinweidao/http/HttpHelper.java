/*
 * Sends requests through an AQuery instance to one stored URL, turns the JSON reply into a
 * caller-given class with GsonTransformer, and passes the result to listener callbacks. Both
 * public post overloads lead into the private post, and the second one first attaches a progress
 * view by its id. The url field is read when the request is sent and again by LogRequest, so
 * setUrl must be called before post. A non-null parsed object goes to OnGetDataListener; a null
 * one goes to OnErrorListener with the AjaxStatus code and error text.
 */
package com.android.yinweidao.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Map;

public class HttpHelper {

	private AQuery aq;
	private String url;
	
	public HttpHelper(Context context) {
		aq = new AQuery(context);
	}
	
	public HttpHelper(Activity act) {
		aq = new AQuery(act);
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public <T> void post(Map<String, Object> params,
			Class<T> type, final OnGetDataListener<T> l,
			final OnErrorListener lError) {
		post(aq, params, type, l, lError);
	}
	
	public <T> void post(Map<String, Object> params,
			Class<T> type, final OnGetDataListener<T> l,
			final OnErrorListener lError, int progressBarId) {
		post(aq.progress(progressBarId), params, type, l, lError);
	}
	
	private <T> void post(AQuery aq,
			Map<String, Object> params,
			Class<T> type, final OnGetDataListener<T> l,
			final OnErrorListener lError) {
		
		LogRequest(params);
		
		aq.transformer(GsonTransformer.getInstance()).ajax(url, params, type, new AjaxCallback<T>() {
			@Override
			public void callback(String url, T object, AjaxStatus status) {
				
				if (object != null) {
					if (l != null) {
						l.onGetData(object);
					}
				} else {
					if (lError != null) {
						lError.onError(status.getCode(), status.getError());
					}
				}
				
			}
		});
	}
	
	private void LogRequest(Map<String, Object> params) {
		String query = "";
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				query += "&" + entry.getKey() + "=" + entry.getValue();
			}
		}
		// An empty or null params map yields an empty query, so nothing is logged.
		if (!query.equals("")) {
			Log.i("API", url + "?" + query.substring(1));
		}
	}
}
