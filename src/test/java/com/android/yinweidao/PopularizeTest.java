/*
 * Drives the popularize screens through Robolectric against the test server's store. Helpers add
 * users and paid orders straight to the store under its lock, and build each next activity from
 * the intent the previous one recorded. They also wait, with the main looper clock running, until
 * a pull-to-refresh list has an adapter. The one test checks ranks before and after a friend of
 * the logged-in user pays, then walks from the popularize screen to both rank screens. It also
 * checks that lists whose views are made again show rows added to the store since. WithdrawTest
 * reuses the static helpers.
 */
package com.android.yinweidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.yinweidao.ui.activity.CelendarMainActivity;
import com.android.yinweidao.ui.activity.DeductRankActivity;
import com.android.yinweidao.ui.activity.PopularRankActivity;
import com.android.yinweidao.ui.activity.PopularizeDeductActivity;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshListView;
import com.android.yinweidao.ui.fragment.MyDeductFragment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import apiserver.Store;

public class PopularizeTest extends AppTestBase {
	/** 锦州: a city that no other test's users live in, so its ranks are this test's own. */
	static final String CITY = "704";

	/** Adds a user to the stand-in, as entry/reg does; logs them in on the device when asked. */
	static Map<String, Object> user(String phone, String recphone, boolean login) {
		// Every user made here gets the same fixed third argument and CITY, so all of them compete
		// in CITY's ranks only.
		return user(phone, recphone, "7", CITY, login);
	}

	/**
	 * Writes an order row into the store directly, with a fixed status and creation time,
	 * bypassing the app; the test later reads a payment of "300" as a deduct row of "30.00".
	 */
	static void paidOrder(Map<String, Object> user, String payment) {
		// The store's monitor is held across nextId and add, so no other holder of the lock can
		// take the same id or see a half-added row.
		synchronized (server.store) {
			server.store.orders.add(Store.row("id", server.store.nextId(), "fdUserID", user.get("id"), "fdPayment",
					payment, "fdStatus", "3", "fdCreate", "2015-01-01 10:00:00"));
		}
	}

	/** Opens the popularize screen from the main screen's button, as a logged-in user does. */
	static PopularizeDeductActivity openPopularize() {
		CelendarMainActivity main = Robolectric.buildActivity(CelendarMainActivity.class).setup().get();
		main.findViewById(R.id.my_advance_btn).performClick();
		// Robolectric records the started intent instead of launching it, so the popularize screen
		// is built from that intent and receives whatever the click put in it.
		return Robolectric.buildActivity(PopularizeDeductActivity.class, next(main)).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each click must be followed by one
	 * call; a second call for the same click gives null.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The view under id must be a TextView, or the cast throws ClassCastException.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits as waitFor does, letting the clock run: a list asks for its first page after a delay. */
	static void waitClock(final Callable<Boolean> condition) throws Exception {
		// Each time waitFor asks, the main looper clock first advances 100 ms, so delayed posts
		// such as a list's first page request get to run.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/** The list that a screen's FragmentPullToRefreshListView under the tag shows, once loaded. */
	static ListAdapter list(FragmentActivity activity, String tag) throws Exception {
		// The fragment must already be added under this tag on the activity's support fragment
		// manager; otherwise f is null and the wait throws inside the condition.
		final FragmentPullToRefreshListView f = (FragmentPullToRefreshListView) activity.getSupportFragmentManager()
				.findFragmentByTag(tag);
		// A one-slot array lets the lambda hand the adapter it found back out, since a lambda
		// cannot assign a local variable.
		final ListAdapter[] adapter = new ListAdapter[1];
		waitClock(() -> {
			adapter[0] = f.getPullToRefreshView().getRefreshableView().getAdapter();
			// A ListView with header or footer rows wraps its adapter, so the wrapped one is
			// returned and counts and positions cover only data rows.
			if (adapter[0] instanceof HeaderViewListAdapter)
				adapter[0] = ((HeaderViewListAdapter) adapter[0]).getWrappedAdapter();
			return adapter[0] != null;
		});
		return adapter[0];
	}

	/**
	 * Searches the whole window, so ids are found whichever fragment or page holds them.
	 */
	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String row(ListAdapter adapter, int position, int id) {
		// A null convertView and parent make getView inflate a fresh row each call, so the row
		// shows the adapter's current data.
		return text(adapter.getView(position, null, null), id);
	}

	@Test
	public void registeredFriendShowsInMyListsAndRaisesMyRanks() throws Exception {
		// The user added with recphone equal to rival's phone gives rival one user, and
		// 13970400004 gives me one; the tie puts me second, as rival was added first.
		Map<String, Object> rival = user("13970400001", "", false);
		user("13970400002", (String) rival.get("fdPhone"), false);
		Map<String, Object> me = user("13970400003", "", true);
		user("13970400004", "13970400003", false);

		// A tie ranks the earlier user first; no commission means no rank at all.
		PopularRankActivity popRank = Robolectric.buildActivity(PopularRankActivity.class).setup().get();
		// The list is loaded only so that pr_num is filled before it is read.
		list(popRank, "popular_rank_list");
		assertEquals("2", text(popRank, R.id.pr_num));
		DeductRankActivity noRank = Robolectric.buildActivity(DeductRankActivity.class).setup().get();
		// dr_num starts empty, so its first text marks the rank as loaded.
		waitClock(() -> text(noRank, R.id.dr_num).length() > 0);
		assertEquals("无排名", text(noRank, R.id.dr_num));
		assertEquals(View.GONE, noRank.findViewById(R.id.v3).getVisibility());

		// A second user under me, now with an order, lifts my count to two against rival's one.
		Map<String, Object> friend = user("13970400005", "13970400003", false);
		paidOrder(friend, "300");

		PopularizeDeductActivity pd = openPopularize();
		ListAdapter friends = list(pd, "my_popularize_list");
		assertEquals(2, friends.getCount());
		// The later-added friend is on row 0.
		assertEquals("13970400005", row(friends, 0, R.id.popular_phone));
		assertEquals("2", text(pd, R.id.count_had));
		ListAdapter deducts = list(pd, "my_deduct_list");
		// The 300 payment appears as a 30.00 deduct.
		assertEquals("30.00", row(deducts, 0, R.id.deduct_sum));

		pd.findViewById(R.id.title_right_tv).performClick();
		popRank = Robolectric.buildActivity(PopularRankActivity.class, next(pd)).setup().get();
		ListAdapter ranks = list(popRank, "popular_rank_list");
		assertEquals("1", text(popRank, R.id.pr_num));
		assertEquals(me.get("fdName"), row(ranks, 0, R.id.deductrank_name));
		assertEquals("锦州", text(popRank, R.id.pr_city));
		popRank.findViewById(R.id.pop_share_btn).performClick();
		// No WeChat app is installed in the test environment, so sharing stops at this toast.
		assertEquals("您还没有安装微信，无法分享", ShadowToast.getTextOfLatestToast());

		// btn_2 switches the screen to its deduct page, so the same title button now opens
		// DeductRankActivity instead of PopularRankActivity.
		pd.findViewById(R.id.btn_2).performClick();
		pd.findViewById(R.id.title_right_tv).performClick();
		DeductRankActivity dedRank = Robolectric.buildActivity(DeductRankActivity.class, next(pd)).setup().get();
		ranks = list(dedRank, "deduct_rank_list");
		assertEquals("1", text(dedRank, R.id.dr_num));
		assertEquals(1, ranks.getCount());
		assertTrue(dedRank.findViewById(R.id.v3).getVisibility() == View.VISIBLE);

		// lists whose views are made again show a new friend and his order
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentManager fm = host.getSupportFragmentManager();
		fm.beginTransaction().add(android.R.id.content, new MyDeductFragment()).commit();
		// Commits are asynchronous, so the looper is idled before the list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list(host, "my_deduct_list").getCount());
		// Replacing the fragment with back stack kept destroys its view but not the fragment; the
		// new paid order then lands while no list is showing.
		fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
		paidOrder(user("13970400006", "13970400003", false), "100");
		fm.popBackStack();
		shadowOf(Looper.getMainLooper()).idle();
		// Popping the back stack makes the view again, and its list shows both orders.
		assertEquals(2, list(host, "my_deduct_list").getCount());
		((ViewPager) pd.findViewById(R.id.om_viewpager)).setCurrentItem(2);
		((ViewPager) pd.findViewById(R.id.om_viewpager)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// After paging two away and back to page 0, its list counts 13970400004, 13970400005 and
		// 13970400006.
		assertEquals(3, list(pd, "my_popularize_list").getCount());
	}
}
