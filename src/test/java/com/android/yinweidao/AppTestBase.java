package com.android.yinweidao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.UserInfo;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.AccountApi;
import apiserver.ApiServer;

/** Starts the API stand-in once for all tests and waits for the app's replies on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * One server for the whole test run. It is static and null-checked so every test class reuses
	 * it and the port is bound only once.
	 */
	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Locking the class keeps two test classes starting at once from starting two servers.
		synchronized (AppTestBase.class) {
			if (server == null)
				server = ApiServer.start(ApiServer.DEFAULT_PORT);
		}
	}

	/** Adds a user to the stand-in, as entry/reg does; logs them in on the device when asked. */
	public static Map<String, Object> user(String phone, String recphone, String province, String city, boolean login) {
		Map<String, Object> user;
		synchronized (server.store) {
			// The stored password is the literal "pw".
			user = AccountApi.addUser(server.store, phone, "pw", "u" + phone, recphone, province, city);
		}
		if (login) {
			// A round trip through JSON maps the store's fields onto UserInfo by name.
			UserInfo info = new Gson().fromJson(new Gson().toJson(user), UserInfo.class);
			info.setLogin_name(phone);
			info.setHasLogin(true);
			YinweidaoApp.setUserInfo(info);
		}
		return user;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs queued main-looper work, where the app handles the server's replies.
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// Sleeping between checks gives the server threads time to answer.
			Thread.sleep(20);
		}
	}
}
