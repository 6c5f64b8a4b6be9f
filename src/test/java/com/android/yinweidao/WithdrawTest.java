/*
 * Covers cash withdrawal from the popularize screen. The paid order of a user registered under the
 * logged-in user's phone gives that user a balance. The withdraw screen asks for a linked Alipay
 * account first, and linking takes an SMS code read straight from the store. Requests are then
 * checked both on the device and in the store's withdrawals. The helpers reuse PopularizeTest's
 * user, order, navigation and list helpers.
 */
package com.android.yinweidao;

import static com.android.yinweidao.PopularizeTest.next;
import static com.android.yinweidao.PopularizeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.android.yinweidao.ui.activity.PopularizeDeductActivity;
import com.android.yinweidao.ui.activity.RelateAliActivity;
import com.android.yinweidao.ui.activity.WithDrawCashActivity;
import com.android.yinweidao.ui.activity.WithDrawDetailActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apiserver.Store;

public class WithdrawTest extends AppTestBase {

	/** Opens the withdraw page of the popularize screen and waits for its sums. */
	static PopularizeDeductActivity withdrawPage() throws Exception {
		final PopularizeDeductActivity pd = PopularizeTest.openPopularize();
		// btn_3 switches the popularize screen to its withdraw page.
		pd.findViewById(R.id.btn_3).performClick();
		// The literal "0" counts as not yet loaded; loaded sums show a decimal form such as "30.0"
		// or "12.0".
		waitFor(() -> text(pd, R.id.amount).length() > 0 && !text(pd, R.id.can_cash_c).equals("0")
				&& !text(pd, R.id.had_cash_h).equals("0"));
		return pd;
	}

	static int requests(Map<String, Object> user) {
		synchronized (server.store) {
			// Counts the withdrawal rows for the user under the store lock, so a request the
			// server has accepted shows as one more.
			return Store.filter(server.store.withdrawals, "fdUserID", user.get("id")).size();
		}
	}

	static void ask(WithDrawCashActivity activity, String value) {
		((EditText) activity.findViewById(R.id.input_sum_ed)).setText(value);
		// The sum is typed and submitted with one tap; the screen may refuse it with a toast or
		// send it to the server.
		activity.findViewById(R.id.commit_btn).performClick();
	}

	@Test
	public void bindAlipayThenWithdrawPartOfTheAvailableSum() throws Exception {
		final Map<String, Object> me = PopularizeTest.user("13970500001", "", true);
		PopularizeTest.paidOrder(PopularizeTest.user("13970500002", "13970500001", false), "300");
		PopularizeDeductActivity pd = withdrawPage();
		// A 300 payment gives 30.0 available to withdraw.
		assertEquals("30.0", text(pd, R.id.can_cash_c));

		pd.findViewById(R.id.withdraw_cash_btn).performClick();
		Intent toWithdraw = next(pd);
		// The controller is kept so the screen can be paused and resumed after the account is
		// linked.
		ActivityController<WithDrawCashActivity> withdraw = Robolectric.buildActivity(WithDrawCashActivity.class,
				toWithdraw).setup();
		ask(withdraw.get(), "12");
		// Without a linked account the request is refused and the linking screen is started, which
		// next() picks up below.
		assertEquals("请先关联支付宝账户", ShadowToast.getTextOfLatestToast());
		final RelateAliActivity relate = Robolectric.buildActivity(RelateAliActivity.class, next(withdraw.get()))
				.setup().get();
		relate.findViewById(R.id.ali_get_proving).performClick();
		// The server stores the code it sent under the phone, and the test types it in as the user
		// would from the SMS.
		waitFor(() -> server.store.smsCodes.containsKey("13970500001"));
		((EditText) relate.findViewById(R.id.ali_email_ed)).setText("me@example.com");
		((EditText) relate.findViewById(R.id.ali_pro_ed)).setText(server.store.smsCodes.get("13970500001"));
		relate.findViewById(R.id.ali_commit).performClick();
		waitFor(() -> relate.isFinishing());
		// Linking writes fdAlipayID on the user's store row, which me is.
		assertEquals("me@example.com", me.get("fdAlipayID"));

		// Pausing and resuming makes the screen show the newly linked account.
		withdraw.pause().resume();
		assertEquals("me@example.com", text(withdraw.get(), R.id.ali_email));
		ask(withdraw.get(), "12");
		waitFor(() -> withdraw.get().isFinishing());
		// The screen finishes on success, and the store holds exactly one request.
		assertEquals(1, requests(me));

		// More than the screen's balance is refused on the device; more than what is left since,
		// by the server.
		WithDrawCashActivity again = Robolectric.buildActivity(WithDrawCashActivity.class, toWithdraw).setup().get();
		ask(again, "40");
		// 40 exceeds the 30.0 this screen loaded, so the device refuses it without a request.
		assertEquals("提现金额不能超过可提现金额30.0", ShadowToast.getTextOfLatestToast());
		ask(again, "20");
		// 20 is within the screen's 30.0 but above the 30 - 12 = 18 still available, so the server
		// refuses it and no request is added.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("提现失败"));
		assertEquals(1, requests(me));

		pd = withdrawPage();
		// A freshly opened withdraw page shows 18.0 left and 12.0 already asked for.
		assertEquals("18.0", text(pd, R.id.can_cash_c));
		assertEquals("12.0", text(pd, R.id.had_cash_h));
		pd.findViewById(R.id.had_cash_view).performClick();
		WithDrawDetailActivity detail = Robolectric.buildActivity(WithDrawDetailActivity.class, next(pd)).setup()
				.get();
		ListAdapter rows = PopularizeTest.list(detail, "withdraw_detail_list");
		assertEquals(1, rows.getCount());
		// The one request is listed as 12.00 with a pending label.
		assertEquals("12.00（审核中）", PopularizeTest.row(rows, 0, R.id.withdraw_count));
	}
}
