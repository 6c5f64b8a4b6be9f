/*
 * Part of the API stand-in server (see ApiServer): popularize and deduct, ranks, withdrawals and
 * the Alipay account they go to. Nothing is kept for popularizing itself: the lists and ranks are
 * computed from Store.users (fdRecPhone names the recommender's phone) and Store.orders. A user
 * earns a commission of COMMISSION_PERCENT of each paid order of the users they recommended; what
 * they can withdraw is that minus their requests that were not refused. Requests live in
 * Store.withdrawals under the names LIWithDrawDetail decodes (fdApprove "0" under review, "1"
 * approved, "2" refused). Money is counted in cents.
 */
package apiserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PopularApi {

	static final int COMMISSION_PERCENT = 10;
	/** The least one withdrawal request may ask for, in cents (entry/getrequestamount). */
	static final long MIN_REQUEST = 1000;
	static final String NO_RANK = "无排名";

	/** Order statuses that count as paid: paid, delivering, finished. */
	private static final List<String> PAID = java.util.Arrays.asList("3", "9", "10");
	private static final String REFUSED = "2";

	static void register(final ApiServer server) {
		final Store store = server.store;
		server.on("entry/popularlist", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				List<Map<String, Object>> friends = recommended(store, AccountApi.user(store, req));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				int ordered = 0;
				for (Map<String, Object> friend : friends) {
					rows.add(Store.row("fdLogin", friend.get("fdLogin"), "fdCreate", friend.get("fdCreate")));
					if (!paidOrders(store, friend).isEmpty())
						ordered++;
				}
				Collections.reverse(rows);
				Map<String, Object> data = ApiServer.page(rows, req);
				data.put("extendnums", ordered);
				return ApiServer.ok(data);
			}
		});
		server.on("entry/deductlist", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = AccountApi.user(store, req);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> friend : recommended(store, user))
					for (Map<String, Object> order : paidOrders(store, friend))
						rows.add(Store.row("id", order.get("id"), "fdUserID", user.get("id"), "fdOrderID",
								order.get("id"), "fdMoney", money(commission(order)), "fdCreate", order.get("fdCreate"),
								"fdStatus", order.get(ORDER_STATUS)));
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return String.valueOf(b.get("fdCreate")).compareTo(String.valueOf(a.get("fdCreate")));
					}
				});
				Map<String, Object> data = ApiServer.page(rows, req);
				data.put("myrwmoney", earned(store, user) / 100.0);
				return ApiServer.ok(data);
			}
		});
		server.on("entry/popularranklist", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				return rank(store, req, false);
			}
		});
		server.on("entry/deductranklist", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				return rank(store, req, true);
			}
		});
		server.on("entry/withdrawaltakeavailable", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				return sum(available(store, AccountApi.user(store, req)));
			}
		});
		server.on("entry/withdrawaltakesum", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				return sum(taken(store, AccountApi.user(store, req)));
			}
		});
		server.on("entry/getrequestamount", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) {
				Map<String, Object> reply = ApiServer.ok(null);
				reply.put("amount", money(MIN_REQUEST));
				return reply;
			}
		});
		server.on("entry/withdrawaltake", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = AccountApi.user(store, req);
				if (user.get("fdAlipayID") == null || user.get("fdAlipayID").toString().trim().isEmpty())
					throw new ApiServer.ApiException("请先关联支付宝账户");
				long value;
				try {
					value = Math.round(Double.parseDouble(req.need("value")) * 100);
				} catch (NumberFormatException e) {
					throw new ApiServer.ApiException("提现金额不正确");
				}
				if (value < MIN_REQUEST)
					throw new ApiServer.ApiException("每次提现不少于" + money(MIN_REQUEST) + "元");
				if (value > available(store, user))
					throw new ApiServer.ApiException("提现金额超过可提现金额");
				store.withdrawals.add(Store.row("id", store.nextId(), "fdUserID", user.get("id"), "fdValue", money(value),
						"fdApprove", "0", "fdAccount", user.get("fdAlipayID"), "fdCreateDate",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
				return ApiServer.ok(null);
			}
		});
		server.on("entry/withdrawlist", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				List<Map<String, Object>> rows = Store.filter(store.withdrawals, "fdUserID",
						AccountApi.user(store, req).get("id"));
				Collections.reverse(rows);
				return ApiServer.ok(ApiServer.page(rows, req));
			}
		});
		server.on("entry/setalipay", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = AccountApi.user(store, req);
				String account = req.need("account");
				String phone = (String) user.get("fdPhone");
				String issued = store.smsCodes.get(phone);
				if (issued == null || !issued.equals(req.get("code").trim()))
					throw new ApiServer.ApiException("验证码无效");
				store.smsCodes.remove(phone);
				user.put("fdAlipayID", account);
				return ApiServer.ok(null);
			}
		});
	}

	/** Order fields as OrderApi keeps them. */
	static final String ORDER_USER = "fdUserID";
	static final String ORDER_SUM = "fdPayment";
	static final String ORDER_STATUS = "fdStatus";

	/** The users who named this user's phone as their recommender, oldest first. */
	static List<Map<String, Object>> recommended(Store store, Map<String, Object> user) {
		return Store.filter(store.users, "fdRecPhone", user.get("fdPhone"));
	}

	static List<Map<String, Object>> paidOrders(Store store, Map<String, Object> user) {
		List<Map<String, Object>> paid = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : Store.filter(store.orders, ORDER_USER, user.get("id")))
			if (PAID.contains(String.valueOf(order.get(ORDER_STATUS))))
				paid.add(order);
		return paid;
	}

	static long commission(Map<String, Object> order) {
		long cents = Math.round(Double.parseDouble(String.valueOf(order.get(ORDER_SUM))) * 100);
		return cents * COMMISSION_PERCENT / 100;
	}

	/** All the commission a user earned, in cents. */
	static long earned(Store store, Map<String, Object> user) {
		long sum = 0;
		for (Map<String, Object> friend : recommended(store, user))
			for (Map<String, Object> order : paidOrders(store, friend))
				sum += commission(order);
		return sum;
	}

	/** What the user asked for and was not refused, in cents. */
	static long taken(Store store, Map<String, Object> user) {
		long sum = 0;
		for (Map<String, Object> w : Store.filter(store.withdrawals, "fdUserID", user.get("id")))
			if (!REFUSED.equals(w.get("fdApprove")))
				sum += Math.round(Double.parseDouble(String.valueOf(w.get("fdValue"))) * 100);
		return sum;
	}

	static long available(Store store, Map<String, Object> user) {
		return earned(store, user) - taken(store, user);
	}

	/**
	 * The users of the asking user's city who have a score (friends brought in, or commission),
	 * best first, earlier users first among equals; myrank is the user's place or NO_RANK.
	 */
	private static Object rank(final Store store, ApiServer.Request req, final boolean byMoney)
			throws ApiServer.ApiException {
		Map<String, Object> me = AccountApi.user(store, req);
		String city = req.get("cityid").trim().isEmpty() ? String.valueOf(me.get("fdCityID")) : req.get("cityid").trim();
		final Map<Map<String, Object>, Long> scores = new LinkedHashMap<Map<String, Object>, Long>();
		for (Map<String, Object> user : Store.filter(store.users, "fdCityID", city)) {
			long score = byMoney ? earned(store, user) : recommended(store, user).size();
			if (score > 0)
				scores.put(user, score);
		}
		List<Map<String, Object>> ranked = new ArrayList<Map<String, Object>>(scores.keySet());
		Collections.sort(ranked, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(scores.get(b), scores.get(a));
			}
		});
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : ranked) {
			Map<String, Object> row = Store.row("fdName", user.get("fdName"), "fdPhone", user.get("fdPhone"));
			if (byMoney) {
				row.put("fdUserID", user.get("id"));
				row.put("fdMoney", money(scores.get(user)));
			}
			rows.add(row);
		}
		int place = ranked.indexOf(me);
		Map<String, Object> data = ApiServer.page(rows, req);
		data.put("myrank", place < 0 ? NO_RANK : String.valueOf(place + 1));
		return ApiServer.ok(data);
	}

	/** A reply with the sum at its top level, as CashInfo decodes it. */
	private static Map<String, Object> sum(long cents) {
		return ApiServer.fields(Store.row("sum", cents / 100.0));
	}

	static String money(long cents) {
		return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
	}
}
