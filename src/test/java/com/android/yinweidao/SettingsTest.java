/*
 * Exercises the settings switches, push messages, startup update check, manual update check,
 * logout, about screen and banner link through Robolectric. Preferences are written with
 * SharedPreferencesUtil before a screen is built, and a switch is found inside its row. Push
 * messages are fed to PushManager.deliverMessage, and the results are read from the shadow
 * NotificationManager and the main screen's badges. Tests that need a session add their own user
 * to the server store through logIn.
 */
package com.android.yinweidao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.http.data.MainTopItem;
import com.android.yinweidao.ui.activity.AboutActivity;
import com.android.yinweidao.ui.activity.ActivityOrderInfo;
import com.android.yinweidao.ui.activity.CelendarMainActivity;
import com.android.yinweidao.ui.activity.MySpaceActivity;
import com.android.yinweidao.ui.activity.SetActivity;
import com.android.yinweidao.ui.activity.WebActivity;
import com.android.yinweidao.util.ActivityManager;
import com.android.yinweidao.util.SharedPreferencesUtil;
import com.baidu.android.pushservice.PushManager;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


public class SettingsTest extends AppTestBase {


	/** A user in the server's store, logged in on the device. */
	private Map<String, Object> logIn(String phone) {
		// Each test passes its own phone, so the users these tests add stay distinct in the shared
		// store; the other arguments are fixed.
		return user(phone, "", "2", "204", true);
	}

	private static View switchOf(SetActivity set, int row) {
		// Every settings row holds a switch under the same id, so the row is found first and the
		// switch searched only inside it.
		return set.findViewById(row).findViewById(R.id.seting_btn_swich);
	}

	@Test
	public void pushBindsOnMainScreenAndShowsOnlySwitchedOnMessages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final Map<String, Object> user = logIn("13900001201");
		// RENWU starts on and both badges start at zero, so the tap below and the badge count of
		// "1" later are measured from a known state.
		SharedPreferencesUtil.putBoolean(app, Urls.RENWU, true);
		SharedPreferencesUtil.putInt(app, Urls.MY_PRO_BAGE, 0);
		SharedPreferencesUtil.putInt(app, Urls.MY_ADVANCE_BAGE, 0);
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		View renwu = switchOf(set, R.id.renwu_set);
		renwu.performClick();
		// The tap must change the switch's second child to visible; the rest of the test relies on
		// that tapped state.
		assertEquals(View.VISIBLE, ((ViewGroup) renwu).getChildAt(1).getVisibility());

		// the main screen starts push for a logged-in user; the bind posts the push id
		CelendarMainActivity main = Robolectric.buildActivity(CelendarMainActivity.class).setup().get();
		// The map user(...) returns is the store row the server writes to, so the wait ends when
		// the bind has posted fdBaiduID.
		waitFor(() -> user.get("fdBaiduID") != null);

		PushManager.deliverMessage(app, "{\"type\":1,\"title\":\"新任务\",\"content\":\"a friend invited you\"}");
		// Idling runs the handlers the message posted, before notifications and badges are read.
		ShadowLooper.idleMainLooper();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(0, shown.size());
		// The type 1 message made no notification and left my_pro_bage hidden.
		assertEquals(View.GONE, main.findViewById(R.id.my_pro_bage).getVisibility());

		PushManager.deliverMessage(app, "{\"type\":2,\"title\":\"新提成\",\"content\":\"5.00\",\"contentid\":321}");
		ShadowLooper.idleMainLooper();
		shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("新提成", shadowOf(shown.get(0)).getContentTitle().toString());
		// The numeric contentid 321 must reach ActivityOrderInfo as the string "321" in the tapped
		// notification's intent.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(ActivityOrderInfo.class.getName(), tap.getComponent().getClassName());
		assertEquals("321", tap.getStringExtra(ActivityOrderInfo.TAG_ORDER_ID));
		// The type 2 message raised my_advance_bage from the 0 set above to "1".
		assertEquals("1", ((TextView) main.findViewById(R.id.my_advance_bage)).getText().toString());

		// a second order's message comes a second later; each notification opens its own order
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		PushManager.deliverMessage(app, "{\"type\":2,\"title\":\"新提成\",\"content\":\"6.00\",\"contentid\":322}");
		ShadowLooper.idleMainLooper();
		shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Both notifications must remain, so the second neither replaced the first nor lost its
		// own order.
		assertEquals(2, shown.size());
		// getAllNotifications gives no fixed order, so each notification is matched by its text:
		// "5.00" must open order 321 and any other must open 322.
		for (Notification n : shown)
			assertEquals("5.00".equals(shadowOf(n).getContentText().toString()) ? "321" : "322",
					shadowOf(n.contentIntent).getSavedIntent().getStringExtra(ActivityOrderInfo.TAG_ORDER_ID));
	}

	@Test
	public void autoUpdateSwitchDecidesStartupCheck() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// APPUPDATE starts on, so the first tap turns it off and the second turns it back on.
		SharedPreferencesUtil.putBoolean(app, Urls.APPUPDATE, true);
		final int[] checks = { 0 };
		// The listener counts each check result, so checks tells how many startup checks ran.
		UmengUpdateAgent.setUpdateListener((status, response) -> checks[0]++);
		// The update switch lives in the massage_set row.
		View update = switchOf(Robolectric.buildActivity(SetActivity.class).setup().get(), R.id.massage_set);
		update.performClick();
		Robolectric.buildActivity(CelendarMainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// With the switch off, building the main screen and idling made no check.
		assertEquals(0, checks[0]);
		update.performClick();
		Robolectric.buildActivity(CelendarMainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// After the second tap, one more main screen made exactly one check, raising checks from 0
		// to 1.
		assertEquals(1, checks[0]);
	}

	@Test
	public void updateCheckSaysNoUpdate() throws Exception {
		logIn("13900001202");
		MySpaceActivity my = Robolectric.buildActivity(MySpaceActivity.class).setup().get();
		my.findViewById(R.id.my_space_update).performClick();
		// The test passes only when the check ends in the no-update toast.
		waitFor(() -> "已经是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		logIn("13900001203");
		SetActivity older = Robolectric.buildActivity(SetActivity.class).setup().get();
		// Two settings screens are built, so the manager holds both before the older one is
		// removed.
		final SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// an older settings screen leaves the manager (as its onDestroy is meant to); the open one still closes
		ActivityManager.remove(older);
		set.findViewById(R.id.logout_btn).performClick();
		// Logging out must both clear the app's login state and finish the open settings screen.
		waitFor(() -> !YinweidaoApp.isLogin() && set.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本号：V1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void bannerOpensItsPage() throws Exception {
		CelendarMainActivity main = StartTest.start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// Each banner page carries its MainTopItem as the view's tag, which the last assertion
		// reads for the expected URL.
		View page = pager.getChildAt(0);
		page.performClick();
		// The tap records an intent, and the web screen is built from it, as in the other tests.
		Intent toWeb = shadowOf(main).getNextStartedActivity();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, toWeb).setup().get();
		assertEquals("海报详情", ((TextView) web.findViewById(R.id.title)).getText().toString());
		WebView view = (WebView) web.findViewById(R.id.webview);
		// The WebView must have loaded exactly the tapped banner's fdURL.
		assertEquals(((MainTopItem) page.getTag()).fdURL, shadowOf(view).getLastLoadedUrl());
	}
}
