/*
 * Handles the two broadcast actions from the push service. A receive broadcast that reports a
 * successful bind carries JSON content holding the push user id, which is posted with the app's
 * user id; other receive results are only logged. A message broadcast is parsed into PushData. Its
 * type chooses a settings key and a badge counter, and its contentid decides whether the
 * notification opens an order page or the main screen. Badge counts live in SharedPreferences.
 */
package com.android.yinweidao.ui.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.http.data.BaseData;
import com.android.yinweidao.http.data.PushData;
import com.android.yinweidao.ui.activity.ActivityOrderInfo;
import com.android.yinweidao.ui.activity.CelendarMainActivity;
import com.android.yinweidao.util.NotificationUtil;
import com.android.yinweidao.util.SharedPreferencesUtil;
import com.baidu.android.pushservice.PushConstants;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baidu push receiver: a successful bind sends the push user id to the server, and a message (a
 * PushData in JSON) raises a badge of the main screen and shows a notification, unless its kind is
 * switched off in SetActivity.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "push";

	/** PushData.type: 合作任务, 最新提成, 最新推广 */
	public static final int TYPE_RENWU = 1;
	public static final int TYPE_TICHENG = 2;
	public static final int TYPE_TUIGUANG = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushConstants.ACTION_RECEIVE.equals(intent.getAction())) {
			String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
			// A broadcast without an error code counts as success.
			int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_SUCCESS);
			if (PushConstants.METHOD_BIND.equals(method) && errorCode == PushConstants.ERROR_SUCCESS) {
				onBind(context, new String(intent.getByteArrayExtra(PushConstants.EXTRA_CONTENT)));
			} else {
				Log.e(TAG, "method=" + method + " error=" + errorCode);
			}
		} else if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING));
		}
	}

	private void onBind(Context context, String content) {
		String pushUserId;
		try {
			// Expects content shaped like {"response_params":{"user_id":...}}; any missing key
			// throws, so nothing is uploaded.
			pushUserId = new JSONObject(content).getJSONObject("response_params").getString("user_id");
		} catch (JSONException e) {
			Log.e(TAG, "bind content: " + content);
			return;
		}
		HttpHelper helper = new HttpHelper(context.getApplicationContext());
		// String.format fills the url with the app user id first and the push user id second.
		helper.setUrl(String.format(Urls.PUSH_ID, YinweidaoApp.getUserInfo().getId(), pushUserId));
		helper.post(null, BaseData.class, new OnGetDataListener<BaseData>() {
			@Override
			public void onGetData(BaseData data) {
				// The reply is only logged; nothing else depends on it.
				Log.i(TAG, "setbaiduid: " + data.error_code + " " + data.error_msg);
			}
		}, new OnErrorListener() {
			@Override
			public void onError(int code, String message) {
				Log.e(TAG, "setbaiduid failed: " + code + " " + message);
			}
		});
	}

	private void onMessage(Context context, String message) {
		PushData data;
		try {
			// Gson gives null for a null or empty message, and a parse failure is also turned into
			// null, so both cases end at the log below.
			data = new Gson().fromJson(message, PushData.class);
		} catch (JsonParseException e) {
			data = null;
		}
		if (data == null) {
			Log.e(TAG, "message: " + message);
			return;
		}
		// An unknown type gets no key, which means no settings check and no badge, yet a
		// notification is still shown.
		String key = data.type == TYPE_RENWU ? Urls.RENWU : data.type == TYPE_TICHENG ? Urls.TICHENG
				: data.type == TYPE_TUIGUANG ? Urls.TUIGUANG : null;
		if (key != null) {
			// A switch that was never saved counts as on.
			if (!SharedPreferencesUtil.getBoolean(context, key, true)) {
				return;
			}
			// tasks are under "my works", deducts and popularizing under "my popularize"
			String bage = data.type == TYPE_RENWU ? Urls.MY_PRO_BAGE : Urls.MY_ADVANCE_BAGE;
			SharedPreferencesUtil.putInt(context, bage, SharedPreferencesUtil.getInt(context, bage) + 1);
			// The main screen redraws its badge only when its static instance is set; otherwise
			// the new count waits in preferences.
			if (CelendarMainActivity.instance != null) {
				CelendarMainActivity.instance.setBage();
			}
		}

		Intent it;
		// A nonzero contentid opens that order; 0 opens the main screen.
		if (data.contentid != 0) {
			it = new Intent(context, ActivityOrderInfo.class);
			it.putExtra(ActivityOrderInfo.TAG_ORDER_ID, String.valueOf(data.contentid));
		} else {
			it = new Intent(context, CelendarMainActivity.class);
			// CLEAR_TOP brings an existing main screen to the front and closes the activities
			// above it.
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// The context here belongs to a receiver, not an activity, so the started activity needs a
		// new task.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From Honeycomb on, the overload that takes the two icon resources is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			NotificationUtil.setMsgNotification(context, R.drawable.ic_launcher, R.drawable.ic_launcher,
					data.title, data.time, data.content, it);
		} else {
			NotificationUtil.setMsgNotification(context, data.title, data.time, data.content, it);
		}
	}
}
