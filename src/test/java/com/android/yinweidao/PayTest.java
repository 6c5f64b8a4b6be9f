/*
 * Exercises paying for an order and adding vouchers, using OrdersTest's helpers to seed rows and
 * open screens. Coupons are added through OrderApi under the store's lock, and some steps hold
 * that lock longer to hold back server replies. Checks read the pay screen's total, toasts and
 * dialogs, and the stored order, coupon and voucher rows.
 */
package com.android.yinweidao;

import static com.android.yinweidao.OrdersTest.logIn;
import static com.android.yinweidao.OrdersTest.next;
import static com.android.yinweidao.OrdersTest.order;
import static com.android.yinweidao.OrdersTest.orderInfo;
import static com.android.yinweidao.OrdersTest.task;
import static com.android.yinweidao.OrdersTest.text;
import static com.android.yinweidao.OrdersTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;
import android.widget.ListView;

import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.ui.activity.ActivityOrderInfo;
import com.android.yinweidao.ui.activity.ActivityPayForOrder;
import com.android.yinweidao.ui.activity.ActivityTradeResult;
import com.android.yinweidao.ui.activity.CouponsActivity;
import com.androidquery.callback.AjaxCallback;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.OrderApi;
import apiserver.Store;

public class PayTest extends AppTestBase {

	/** The pay screen of the order, opened from its info screen, its coupons listed. */
	private static ActivityPayForOrder payScreen(Map<String, Object> order) throws Exception {
		// An unpaid order's commit button leads to the pay screen.
		ActivityOrderInfo info = orderInfo(order.get("id"));
		info.findViewById(R.id.btn_commit).performClick();
		final ActivityPayForOrder pay = next(info, ActivityPayForOrder.class);
		waitFor(() -> pay.findViewById(R.id.tv_order_final_sum) != null);
		// Before any coupon is chosen, the total is the seeded order's 49.5 payment.
		assertEquals("¥49.50", text(pay, R.id.tv_order_final_sum));
		return pay;
	}

	@Test
	public void aCouponCoveringTheWholeSumPaysTheOrderThroughTheServer() throws Exception {
		Map<String, Object> user = logIn("13800000901");
		Map<String, Object> order = order(user, task(user, "2", "全家福台历"), "2");
		Map<String, Object> coupon, other;
		synchronized (server.store) {
			// Two coupons, worth 50 and 5, belong to the user.
			coupon = OrderApi.addCoupon(server.store, user.get("id"), 50);
			other = OrderApi.addCoupon(server.store, user.get("id"), 5);
		}
		final ActivityPayForOrder pay = payScreen(order);
		final ListView coupons = (ListView) pay.findViewById(R.id.lv_coupons);
		waitFor(() -> coupons.getChildCount() == 2);
		((CheckBox) coupons.getChildAt(0).findViewById(R.id.cb)).performClick();
		// The checked first row is the 50 coupon, as its usedOrder shows later. 49.50 − 50 falls
		// below zero, and the total is shown as ¥0.00.
		assertEquals("¥0.00", text(pay, R.id.tv_order_final_sum));
		// the list reuses the chosen coupon's row for the other coupon, as it does on a scroll
		coupons.getAdapter().getView(1, coupons.getChildAt(0), coupons);
		// Binding the other coupon into that recycled row must not change the chosen total.
		assertEquals("¥0.00", text(pay, R.id.tv_order_final_sum));
		pay.findViewById(R.id.btn_commit).performClick();
		waitFor(() -> pay.isFinishing());
		ActivityTradeResult result = next(pay, ActivityTradeResult.class);
		assertEquals(pay.getString(R.string.trade_result_label_success_to_trade), text(result, R.id.tv_text));
		// Paying moves the order to "3". Only the chosen coupon records the order, and the other
		// keeps an empty usedOrder.
		assertEquals("3", order.get("fdStatus"));
		assertEquals(order.get("id"), coupon.get("usedOrder"));
		assertEquals("", other.get("usedOrder"));
	}

	@Test
	public void aPlainAlipayPaymentIsRefusedAndTheOrderStaysUnpaid() throws Exception {
		Map<String, Object> user = logIn("13800000902");
		Map<String, Object> order = order(user, task(user, "2", "旅行台历"), "2");
		// the coupon list does not come in time: the spinner goes and the plain payment is offered
		ActivityOrderInfo info = orderInfo(order.get("id"));
		// A 300 ms timeout with no shared client makes the pay screen's coupon request use a
		// client that gives up quickly.
		AjaxCallback.setTimeout(300);
		AjaxCallback.setReuseHttpClient(false);
		try {
			// The click and the wait run while the test holds the store's lock, so requests that
			// need the store wait on it while the short timeout runs out.
			synchronized (server.store) {
				info.findViewById(R.id.btn_commit).performClick();
				final ActivityPayForOrder slow = next(info, ActivityPayForOrder.class);
				waitFor(() -> slow.findViewById(R.id.tv_order_final_sum) != null);
			}
		} finally {
			// The usual timeout is restored even if the wait fails, so later tests are not cut
			// short.
			AjaxCallback.setTimeout(30000);
		}
		// The coupon request failing must also dismiss the loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the next screen's requests make a client with the usual timeout, shared again from then on
		final ActivityPayForOrder pay = payScreen(order);
		AjaxCallback.setReuseHttpClient(true);
		pay.findViewById(R.id.btn_commit).performClick();
		// Paying without a coupon is refused: a toast appears, the screen stays open and the order
		// stays unpaid.
		waitFor(() -> pay.getString(R.string.tips_pay_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		assertEquals("2", order.get("fdStatus"));
	}

	@Test
	public void aCouponUsedElsewhereMeanwhileIsRefusedAndTheSpinnerGoes() throws Exception {
		Map<String, Object> user = logIn("13800000904");
		Map<String, Object> order = order(user, task(user, "2", "全家福台历"), "2");
		Map<String, Object> coupon;
		synchronized (server.store) {
			coupon = OrderApi.addCoupon(server.store, user.get("id"), 50);
		}
		final ActivityPayForOrder pay = payScreen(order);
		final ListView coupons = (ListView) pay.findViewById(R.id.lv_coupons);
		waitFor(() -> coupons.getChildCount() == 1);
		((CheckBox) coupons.getChildAt(0).findViewById(R.id.cb)).performClick();
		synchronized (server.store) {
			// The coupon is marked used between choosing it and paying, so the server refuses it
			// at payment.
			coupon.put("usedOrder", "0");
		}
		pay.findViewById(R.id.btn_commit).performClick();
		waitFor(() -> "优惠券不可用".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal shows its toast and also closes the loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("2", order.get("fdStatus"));
	}

	@Test
	public void aVoucherIsChargedByItsPasswordOnce() throws Exception {
		Map<String, Object> user = logIn("13800000903");
		Map<String, Object> voucher;
		synchronized (server.store) {
			// The voucher is not yet bound to anyone (empty fdUserID) and is claimed by its
			// password.
			voucher = Store.row("id", server.store.nextId(), "sn", "V9001", "password", "pw9001", "value", 30, "name",
					"30元抵用券", "description", "30元抵用券", "date", "2099-12-31", "fdUserID", "", "usedOrder", "");
			server.store.vouchers.add(voucher);
		}
		// the main screen sets Urls.UserId to the user who logged in
		Urls.UserId = (String) user.get("id");
		final CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class).setup().get();
		// The user starts with zero valid coupons.
		waitFor(() -> text(coupons, R.id.coupons_count_text).equals("您的有效优惠券共0张"));

		type(coupons, R.id.coupons_password, "pw9002");
		coupons.findViewById(R.id.coupons_add_btn).performClick();
		// A wrong password fails and leaves the voucher unbound.
		waitFor(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", voucher.get("fdUserID"));

		type(coupons, R.id.coupons_password, "pw9001");
		coupons.findViewById(R.id.coupons_add_btn).performClick();
		waitFor(() -> text(coupons, R.id.coupons_count_text).equals("您的有效优惠券共1张"));
		// The right password binds the voucher to the user and the count rises to one.
		assertEquals(user.get("id"), voucher.get("fdUserID"));

		// Clearing the toasts keeps the earlier failure toast from satisfying the next wait at
		// once.
		ShadowToast.reset();
		// The field still holds the right password, but the voucher is already bound, so a second
		// claim fails.
		coupons.findViewById(R.id.coupons_add_btn).performClick();
		waitFor(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
