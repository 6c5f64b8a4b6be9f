// Stand-in for com.baidu.android.pushservice.PushConstants of the Baidu push SDK (not available
// here): the login type the app passes to PushManager.startWork and the broadcast actions and
// extras that PushManager (the stand-in) uses to reach the app's push receiver.
package com.baidu.android.pushservice;

public final class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";

	public static final String METHOD_BIND = "method_bind";

	public static final int ERROR_SUCCESS = 0;
	/** Request params not valid */
	public static final int ERROR_PARAMS_ERROR = 30602;

	private PushConstants() {
	}
}
