/*
 * Follows the app's launch chain, FirstActivity to StartActivity to CelendarMainActivity, building
 * each activity from the intent the previous one started. It then checks that the main screen's
 * banner pager matches the banners in the server store. start() is public so other tests can begin
 * on a loaded main screen. The second test narrows the store to two banners, steps the pager both
 * ways, and puts the full list back in finally.
 */
package com.android.yinweidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.http.data.MainTopItem;
import com.android.yinweidao.ui.activity.CelendarMainActivity;
import com.android.yinweidao.ui.activity.FirstActivity;
import com.android.yinweidao.ui.activity.StartActivity;
import com.android.yinweidao.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


public class StartTest extends AppTestBase {

	/** Follows the app from its launcher to the main screen; returns that screen, banners loaded. */
	public static CelendarMainActivity start() throws Exception {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		Intent toStart = shadowOf(first).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), toStart.getComponent().getClassName());
		StartActivity start = Robolectric.buildActivity(StartActivity.class, toStart).setup().get();
		// StartActivity moves on only after time passes on the main looper, so two seconds of
		// clock are run before its intent is read.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent toMain = shadowOf(start).getNextStartedActivity();
		assertTrue(start.isFinishing());
		final CelendarMainActivity activity = Robolectric.buildActivity(CelendarMainActivity.class, toMain).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
		// The pager becomes visible once banners have loaded, which marks the screen as ready.
		waitFor(() -> pager.getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void startsOnMainScreenWithServedBanners() throws Exception {
		CelendarMainActivity main = start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// getRealCount, the adapter's own banner count, must equal the number of banners in the
		// store.
		assertEquals(server.store.banners.size(), ((com.android.yinweidao.adapter.MainViewPagerAdapter) pager.getAdapter()).getRealCount());
		// FIRST_RUN is read with default true, so false shows the launch wrote it.
		assertTrue(!SharedPreferencesUtil.getBoolean(RuntimeEnvironment.getApplication(), Urls.FIRST_RUN, true));
	}

	@Test
	public void twoBannersEachShowOnTheirPage() throws Exception {
		List<Map<String, Object>> all;
		synchronized (server.store) {
			all = new ArrayList<Map<String, Object>>(server.store.banners);
			// retainAll matches by equals, keeping the first two banner maps of the copy; all
			// still holds every banner for the restore.
			server.store.banners.retainAll(all.subList(0, 2));
		}
		try {
			ViewPager pager = (ViewPager) start().findViewById(R.id.main_viewpager);
			// The steps move the current item to +1, +2, +1 and back to its start, so wrapping is
			// tested in both directions.
			for (int step : new int[] { 1, 1, -1, -1 }) {
				pager.setCurrentItem(pager.getCurrentItem() + step, false);
				ShadowLooper.idleMainLooper();
				// The expected banner at position p is all[p % 2]; position 3, for example, must
				// show the second banner.
				Object name = all.get(pager.getCurrentItem() % 2).get("fdName");
				boolean shown = false;
				for (int i = 0; i < pager.getChildCount(); i++) {
					View page = pager.getChildAt(i);
					// A page is the one in view when its left edge equals the pager's scroll
					// offset.
					shown |= page.getLeft() == pager.getScrollX() && name.equals(((MainTopItem) page.getTag()).fdName);
				}
				assertTrue("banner " + name + " on page " + pager.getCurrentItem(), shown);
			}
		} finally {
			synchronized (server.store) {
				// The full banner list is put back even when an assertion fails, so later tests
				// see every banner.
				server.store.banners.clear();
				server.store.banners.addAll(all);
			}
		}
	}
}
