/*
 * Drives the order screens end to end under Robolectric against the in-process API server from
 * AppTestBase, seeding users, tasks and orders straight into server.store and then checking both
 * the rendered views and the stored rows. The static helpers build rows in the shapes the server
 * returns, open screens and wait for their data, and PayTest reuses several of them. Store writes
 * take the store's lock. Each wait either polls or advances the main looper's clock so that posted
 * or delayed list refreshes get to run.
 */
package com.android.yinweidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yinweidao.constant.CityInfo;
import com.android.yinweidao.http.data.LIJob;
import com.android.yinweidao.ui.activity.ActivityCreateOrder;
import com.android.yinweidao.ui.activity.ActivityOrderInfo;
import com.android.yinweidao.ui.activity.ActivityTradeResult;
import com.android.yinweidao.ui.activity.OrderManagerFragmentActivity;
import com.android.yinweidao.ui.activity.SetAreaActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.android.yinweidao.ui.fragment.OrderInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.Store;

public class OrdersTest extends AppTestBase {

	/** A new user, logged in on the app. */
	static Map<String, Object> logIn(String phone) {
		// The "2" and "36" passed here are the same values order() writes as fdProvinceID and
		// fdCityID.
		return user(phone, "", "2", "36", true);
	}

	/** A task of the user's, in TemplateApi's form, with its status ("2" finished, "1" designing). */
	static Map<String, Object> task(Map<String, Object> user, String status, String name) {
		// Taking the id and adding the row happen together under the store's lock, so the list
		// never holds a row whose id was not handed out by nextId.
		synchronized (server.store) {
			String id = server.store.nextId();
			// The status goes in twice: as the string coopstatus and parsed into fdStatus, so "2"
			// gives 2. The designers list is a mutable ArrayList so a test can add a co-designer
			// to it later.
			Map<String, Object> t = Store.row("id", id, "pid", "P" + id, "fdTemplateID", "1", "fdCreatorID", user.get("id"),
					"fdCreaterID", user.get("id"), "fdName", name, "faceurl", "files/x.png", "fdURL", "files/x.png", "fdPic",
					"files/x.png", "fdPrice", 39.5, "coopstatus", status, "fdStatus", Integer.parseInt(status), "designers",
					new ArrayList<Object>(Arrays.asList(user.get("fdPhone"))), "nums", 0, "data", new ArrayList<Object>());
			server.store.tasks.add(t);
			// The live row is returned, so a later put on it changes what the server serves for
			// this task.
			return t;
		}
	}

	/** An order of the user's for one copy of the task, in OrderApi's form. */
	static Map<String, Object> order(Map<String, Object> user, Map<String, Object> task, String status) {
		synchronized (server.store) {
			String id = server.store.nextId();
			// The amounts agree with each other: 39.5 list price plus 10.0 shipment minus 0.0 off
			// gives the 49.5 fdPayment. The single item points back at the task's id with a count
			// of 1.
			Map<String, Object> o = Store.row("id", id, "fdCode", "T" + id, "fdUserID", user.get("id"), "fdStatus", status,
					"fdListPrice", 39.5, "shipment", 10.0, "favourable", 0.0, "fdPayment", 49.5, "fdCreate",
					"2015-01-01 10:00:00", "fdClient", "王五", "fdPhone", "13800000000", "fdProvinceID", "2", "fdCityID", "36",
					"fdLocation", "长安街1号", "fdDescription", "", "items", Arrays.asList(Store.row("fdCooperateID",
							task.get("id"), "fdCount", 1, "nums", 0, "fdPrice", 39.5, "fdURL", "files/x.png", "tempname", "c")));
			server.store.orders.add(o);
			return o;
		}
	}

	/** Waits as waitFor does, letting the clock run so the lists' delayed refresh comes. */
	static void waitClock(final Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// Each poll moves the main looper's clock on by 100 ms, so delayed posts run even
			// though no real time passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// The next started intent must target the expected class. The activity is then built from
		// that same intent so its extras reach the new screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The order info screen once its detail has come. */
	static ActivityOrderInfo orderInfo(Object orderId) throws Exception {
		Intent it = new Intent().putExtra(ActivityOrderInfo.TAG_ORDER_ID, String.valueOf(orderId));
		final ActivityOrderInfo info = Robolectric.buildActivity(ActivityOrderInfo.class, it).setup().get();
		// The status view is not found until the screen has its data, so a non-null view means the
		// detail has arrived.
		waitFor(() -> info.findViewById(R.id.tv_order_status) != null);
		return info;
	}

	/** The order form for the user's finished jobs, opened from its manager page; waits for the carriage. */
	private static ActivityCreateOrder orderForm(OrderManagerFragmentActivity manager) throws Exception {
		((ViewPager) manager.findViewById(R.id.om_viewpager)).setCurrentItem(1);
		final View page = manager.findViewById(R.id.place_order_container);
		// grid() stays null until page 1 has inflated its grid, so the wait also covers the page
		// being built.
		waitClock(() -> grid(page) != null && grid(page).getCount() > 0);
		GridView grid = grid(page);
		View check = grid.getAdapter().getView(0, null, grid).findViewById(R.id.job_check);
		// A DOWN followed by an UP 30 ms later, in event time and in wall time, makes a tap on the
		// first job's check box. The adapter's view for position 0 is the one touched.
		check.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(30);
		check.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 0, 0, 0));
		// 500 ms of clock lets the selection's posted work run before the place-now button's
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View placeNow = manager.findViewById(R.id.place_now);
		// The button only counts as shown once a job is checked; if it is still hidden here, the
		// tap did not select the job.
		assertEquals(View.VISIBLE, placeNow.getVisibility());
		placeNow.performClick();
		final ActivityCreateOrder form = next(manager, ActivityCreateOrder.class);
		waitFor(() -> form.findViewById(R.id.btn_commit) != null);
		return form;
	}

	private static int rows(View page) {
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// Header and footer views are subtracted so only order rows are counted. A list that does
		// not exist yet counts as 0 rows.
		return list == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static GridView grid(View page) {
		// Anything other than a GridView under that id, or no view at all, gives null. Callers can
		// poll on it safely.
		return page.findViewById(R.id.gridview) instanceof GridView ? (GridView) page.findViewById(R.id.gridview) : null;
	}

	@Test
	public void placingAnOrderForAFinishedJobListsItUnpaid() throws Exception {
		Map<String, Object> user = logIn("13800000801");
		Map<String, Object> earlier = order(user, task(user, "2", "全家福台历"), "2");
		ActivityController<OrderManagerFragmentActivity> managerCtl = Robolectric
				.buildActivity(OrderManagerFragmentActivity.class).setup();
		((ViewPager) managerCtl.get().findViewById(R.id.om_viewpager)).setCurrentItem(2);
		final View orders = managerCtl.get().findViewById(R.id.po_0_container);
		// The seeded order must be listed before the form is opened, because the later checks
		// count on one row already being there.
		waitClock(() -> rows(orders) == 1);
		ActivityCreateOrder form = orderForm(managerCtl.get());
		assertEquals("¥10.00", text(form, R.id.tv_carriage));
		type(form, R.id.et_order_num, "2");
		// Two copies at 39.5 each is 79, and adding the ¥10.00 carriage gives ¥89.00.
		assertEquals("¥89.00", text(form, R.id.tv_order_sum));
		type(form, R.id.et_order_buyer_name, "李四");
		type(form, R.id.et_order_phone, "13800000899");
		type(form, R.id.et_address, "人民路8号");
		form.findViewById(R.id.tv_city).performClick();
		Intent toArea = shadowOf(form).getNextStartedActivity();
		assertEquals(SetAreaActivity.class.getName(), toArea.getComponent().getClassName());
		// The city picker's result is delivered directly instead of being picked: province 2 and
		// city 36, the ids the seeded rows use.
		shadowOf(form).receiveResult(toArea, SetAreaActivity.RESULT_CODE_OK,
				new Intent().putExtra(SetAreaActivity.PROVICE, new CityInfo(2, "北京", 1, 2))
						.putExtra(SetAreaActivity.CITY, new CityInfo(36, "东城", 2, 3)));
		form.findViewById(R.id.btn_commit).performClick();
		waitFor(() -> form.isFinishing());

		ActivityOrderInfo info = next(form, ActivityOrderInfo.class);
		waitFor(() -> info.findViewById(R.id.tv_order_status) != null);
		assertEquals("未付款", text(info, R.id.tv_order_status));
		assertEquals("¥10.00", text(info, R.id.tv_carriage));
		assertEquals("¥89.00", text(info, R.id.tv_order_sum));
		assertEquals("李四", text(info, R.id.tv_order_buyer_name));
		assertTrue(text(info, R.id.tv_address).startsWith("北京"));
		// The form's order is the last row added to the store, separate from the seeded one. It is
		// unpaid ("2") with a payment of 2 × 39.5 + 10 = 89.
		Map<String, Object> order = server.store.orders.get(server.store.orders.size() - 1);
		assertTrue(order != earlier && user.get("id").equals(order.get("fdUserID")));
		assertEquals("2", order.get("fdStatus"));
		assertEquals(89.0, (Double) order.get("fdPayment"), 0.001);

		// back on the manager, the print orders page lists both as unpaid
		managerCtl.pause().resume();
		((ViewPager) managerCtl.get().findViewById(R.id.om_viewpager)).setCurrentItem(2);
		// Resuming the manager refreshes the page, which must then show the new order beside the
		// earlier one.
		waitClock(() -> rows(orders) == 2);
		assertEquals("未付款", ((TextView) orders.findViewById(R.id.po_status)).getText().toString());
		assertEquals("2", text(managerCtl.get(), R.id.count_tv));

		// the page's view made again lists a third order
		order(user, task(user, "2", "旅行台历"), "2");
		((ViewPager) managerCtl.get().findViewById(R.id.om_viewpager)).setCurrentItem(0);
		((ViewPager) managerCtl.get().findViewById(R.id.om_viewpager)).setCurrentItem(2);
		// Going to page 0 and back to page 2 makes the page's view again, so the container is
		// looked up afresh rather than reusing the old reference.
		final View again = managerCtl.get().findViewById(R.id.po_0_container);
		waitClock(() -> rows(again) == 3);
	}

	@Test
	public void printOrderListFollowsEachRefresh() throws Exception {
		Map<String, Object> user = logIn("13800000806");
		Map<String, Object> order = order(user, task(user, "2", "风景台历"), "3");
		ActivityController<OrderManagerFragmentActivity> managerCtl = Robolectric
				.buildActivity(OrderManagerFragmentActivity.class).setup();
		((ViewPager) managerCtl.get().findViewById(R.id.om_viewpager)).setCurrentItem(2);
		final View orders = managerCtl.get().findViewById(R.id.po_0_container);
		// The seeded order has status "3", and this page lists it among the not-completed orders.
		waitClock(() -> rows(orders) == 1);
		// a pull-up past the last page turns pull-up off; the next refresh with rows gives it back
		final PullToRefreshBase<?> ptrv = (PullToRefreshBase<?>) orders.findViewById(android.R.id.list).getParent().getParent();
		// The pull listener is held in a private field of the library class, so reflection reads
		// it out and a pull-up is triggered without any gesture.
		java.lang.reflect.Field pulled = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		pulled.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) pulled.get(ptrv)).onPullUpToRefresh(ptrv);
		// With one row there is no further page, so the pull-up ends with the list's pull mode
		// turned off.
		waitClock(() -> ptrv.getMode() == PullToRefreshBase.Mode.DISABLED);
		final int[] requests = { 0 };
		Handler counter = new Handler() {
			public void publish(LogRecord r) {
				// Only requests for this list with status=0 are counted, read from the server's
				// log messages.
				if (r.getMessage().contains("entry/printorderlist") && r.getMessage().contains("status=0"))
					requests[0]++;
			}
			public void flush() {}
			public void close() {}
		};
		Logger.getLogger("apiserver").addHandler(counter);
		// Two resumes in a row ask for two refreshes, the second while the first is still running.
		managerCtl.pause().resume().pause().resume();
		waitClock(() -> ptrv.getMode() == PullToRefreshBase.Mode.PULL_FROM_END);
		// The extra 500 ms lets any second request go out before counting stops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Logger.getLogger("apiserver").removeHandler(counter);
		assertEquals("a refresh asked for while one runs sends nothing", 1, requests[0]);

		// once the order is received, the not-completed list refreshes to empty
		final ActivityOrderInfo info = orderInfo(order.get("id"));
		// On a paid order this button confirms receipt, as confirmingReceiptFinishesAPaidOrder
		// checks.
		info.findViewById(R.id.btn_commit).performClick();
		waitFor(() -> info.isFinishing());
		managerCtl.pause().resume();
		// The received order leaves the not-completed list, and the resumed refresh shows no rows.
		waitClock(() -> rows(orders) == 0);
	}

	@Test
	public void orderFormRefusesMissingBuyerPhoneOrArea() throws Exception {
		Map<String, Object> user = logIn("13800000802");
		task(user, "2", "旅行台历");
		ActivityCreateOrder form = orderForm(Robolectric.buildActivity(OrderManagerFragmentActivity.class).setup().get());
		View commit = form.findViewById(R.id.btn_commit);
		// The checks run in a fixed order, buyer name, then phone, then area, so each click
		// reports only the first field still missing.
		commit.performClick();
		assertEquals(form.getString(R.string.tips_wrong_buyer_name), ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_order_buyer_name, "李四");
		// A seven-digit phone is refused even though the name is now set.
		type(form, R.id.et_order_phone, "1380000");
		commit.performClick();
		assertEquals(form.getString(R.string.tips_wrong_phone), ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_order_phone, "13800000899");
		type(form, R.id.et_address, "人民路8号");
		commit.performClick();
		assertEquals(form.getString(R.string.tips_please_set_area), ShadowToast.getTextOfLatestToast());
		// The clock is run on so that any late submission would have time to finish the form or
		// reach the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(form.isFinishing());
		assertNull(Store.find(server.store.orders, "fdUserID", user.get("id")));
	}

	@Test
	public void aJobWithoutItsUrlIsCheckedAndOrdered() throws Exception {
		Map<String, Object> user = logIn("13800000806");
		// A null fdURL in the served row must not keep the job from being listed, checked and
		// taken into the form.
		task(user, "2", "无网址台历").put("fdURL", null);
		ActivityCreateOrder form = orderForm(Robolectric.buildActivity(OrderManagerFragmentActivity.class).setup().get());
		assertEquals("¥10.00", text(form, R.id.tv_carriage));
		// LIJob.equals must return false, not throw, for null and for a non-LIJob argument.
		assertFalse(new LIJob().equals(null));
		assertFalse(new LIJob().equals("无网址台历"));
	}

	@Test
	public void confirmingReceiptFinishesAPaidOrder() throws Exception {
		Map<String, Object> user = logIn("13800000803");
		Map<String, Object> order = order(user, task(user, "2", "宝宝台历"), "3");
		final ActivityOrderInfo info = orderInfo(order.get("id"));
		// A paid ("3") order offers receipt confirmation on its commit button.
		assertEquals(info.getString(R.string.order_detail_btn_receipt_goods), text(info, R.id.btn_commit));
		// a pay action handed over as well leaves the paid order's button to the receipt
		((OrderInfo) info.getSupportFragmentManager().findFragmentByTag("order_detail")).setOnClickPayButtonListener(v -> {});
		info.findViewById(R.id.btn_commit).performClick();
		waitFor(() -> info.isFinishing());
		ActivityTradeResult result = next(info, ActivityTradeResult.class);
		assertEquals("T" + order.get("id"), text(result, R.id.tv_order_id));
		// Confirming receipt moves the stored order to status "10", and the result screen shows
		// the order code "T" plus the id.
		assertEquals("10", order.get("fdStatus"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void deletingAJobAsksFirstAndOnlyTheCreatorMayDelete() throws Exception {
		Map<String, Object> friend = logIn("13800000804");
		// The friend's task is still being designed ("1"); adding the user to its designers makes
		// it show in the user's design grid.
		Map<String, Object> friends = task(friend, "1", "朋友的台历");
		Map<String, Object> user = logIn("13800000805");
		((java.util.List<Object>) friends.get("designers")).add(user.get("fdPhone"));
		Map<String, Object> mine = task(user, "1", "我的台历");
		OrderManagerFragmentActivity manager = Robolectric.buildActivity(OrderManagerFragmentActivity.class).setup().get();
		final View page = manager.findViewById(R.id.product_design_container);
		// Both the user's own task and the friend's shared task must be in the grid.
		waitClock(() -> grid(page) != null && grid(page).getCount() == 2);
		GridView grid = grid(page);

		// Position 1 holds the friend's task, as the last two assertions bear out. Its dialog
		// hides the second button, and yes only dismisses the dialog.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		ShadowDialog dialog = shadowOf(ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.no).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertTrue(dialog.hasBeenDismissed());

		// Position 0 is the user's own task. Confirming here deletes it on the server and shows
		// the success toast.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Only the creator's task is removed from the store; the shared one stays.
		assertNull(Store.find(server.store.tasks, "id", mine.get("id")));
		assertTrue(server.store.tasks.contains(friends));
	}
}
