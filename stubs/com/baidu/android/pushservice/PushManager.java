// Stand-in for com.baidu.android.pushservice.PushManager of the Baidu push SDK, which cannot be had
// here. startWork binds at once and reports the bind to the app's push receiver the way the SDK does
// (broadcast ACTION_RECEIVE, method_bind, error code, JSON content with response_params); stopWork
// ends delivery. deliverMessage plays the push server's side.
package com.baidu.android.pushservice;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class PushManager {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static boolean started = false;
	private static String userId = null;
	private static String channelId = null;

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		if (loginType != PushConstants.LOGIN_TYPE_API_KEY || TextUtils.isEmpty(apiKey)) {
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_PARAMS_ERROR);
			context.sendBroadcast(intent);
			return;
		}
		// One device keeps its ids across binds, as the real service does.
		if (null == userId) {
			// The SDK gets these ids from the push server; here they are random.
			userId = String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
			channelId = String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
		}
		started = true;
		try {
			JSONObject params = new JSONObject();
			// The SDK reports the key's registered app id; this is the key's hash.
			params.put("appid", String.valueOf(apiKey.hashCode() & Integer.MAX_VALUE));
			params.put("channel_id", channelId);
			params.put("user_id", userId);
			JSONObject content = new JSONObject();
			content.put("request_id", String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE)));
			content.put("response_params", params);
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_SUCCESS);
			intent.putExtra(PushConstants.EXTRA_CONTENT, content.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		context.sendBroadcast(intent);
	}

	public static synchronized void stopWork(Context context) {
		started = false;
	}

	/**
	 * Stands in for the push server's side: hands a pass-through message to the app's push
	 * receiver. Nothing is delivered unless startWork has bound and stopWork has not been called
	 * since; returns whether the message was sent.
	 */
	public static synchronized boolean deliverMessage(Context context, String message) {
		if (!started) {
			return false;
		}
		Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message);
		context.sendBroadcast(intent);
		return true;
	}
}
