/*
 * Part of the API stand-in server (see ApiServer): the user's works (entry/joblist, entry/deletejob),
 * print orders (entry/carriage, entry/createorder, entry/orderdetail, entry/printorderlist,
 * entry/comfirmtakingovergoods) and paying them with coupons and vouchers (entry/couponlist,
 * entry/usecoupon, entry/alipaypayzero, entry/chargevoucher).
 *
 * A work in the lists is a task of Store.tasks (see TemplateApi) that the user designs, in the form
 * http/data LIJob decodes; only a task's creator may delete it. An order is made for finished
 * tasks only, and every order pays the flat CARRIAGE. An order in Store.orders has these keys:
 *   id, fdCode     the order's id and number
 *   fdUserID       the buyer's user id
 *   fdStatus       "2" unpaid, "3" paid, "4" canceled, "9" delivering, "10" finished
 *   fdListPrice    the sum of the calendars (price times count)
 *   shipment       the carriage
 *   favourable     what coupons and vouchers took off
 *   fdPayment      what the buyer pays: fdListPrice + shipment - favourable, not below 0
 *   fdCreate       when it was placed
 *   fdClient, fdPhone, fdProvinceID, fdCityID, fdLocation, fdDescription   the delivery
 *   items          rows of OrderDetail.OrderItem (fdCooperateID, fdCount, nums, fdPrice, fdURL, tempname)
 * An order moves from unpaid to paid only when coupons cover it (entry/alipaypayzero: no Alipay
 * payment reaches this server) and from paid or delivering to finished when the buyer confirms
 * receipt.
 *
 * A coupon in Store.coupons belongs to one user (fdUserID); a voucher in Store.vouchers has a
 * number (sn) and a password and belongs to the user who charged it. Both have value, name,
 * description, date (valid until, yyyy-MM-dd) and usedOrder ("" until an order used it; then it is
 * gone from the lists and can't be used again). The seeded vouchers are in VOUCHERS.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderApi {

	public static final double CARRIAGE = 10;
	static final String UNPAID = "2", PAID = "3", DELIVERING = "9", FINISHED = "10";
	/** Seeded vouchers: number, password, value. */
	static final String[][] VOUCHERS = { { "V0001", "20150101", "10" }, { "V0002", "20150202", "20" },
			{ "V0003", "20150303", "50" } };

	static void register(final ApiServer server) {
		final Store store = server.store;
		for (String[] v : VOUCHERS)
			store.vouchers.add(Store.row("id", store.nextId(), "sn", v[0], "password", v[1], "value",
					Integer.parseInt(v[2]), "name", v[2] + "元抵用券", "description", v[2] + "元抵用券 " + v[0], "date",
					validUntil(365), "fdUserID", "", "usedOrder", ""));

		server.on("entry/joblist", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				String phone = (String) AccountApi.user(store, req).get("fdPhone");
				String status = req.get("status").trim();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (int i = store.tasks.size() - 1; i >= 0; i--) {
					Map<String, Object> t = store.tasks.get(i);
					String s = String.valueOf(t.get("fdStatus"));
					if (!((List<?>) t.get("designers")).contains(phone)
							|| !(status.isEmpty() || status.equals(s) || "0".equals(status) && !"2".equals(s)))
						continue;
					rows.add(Store.row("id", t.get("id"), "fdTemplateID", t.get("fdTemplateID"), "fdCreaterID",
							t.get("fdCreaterID"), "fdStatus", s, "fdURL", t.get("fdURL"), "fdName", t.get("fdName"),
							"nums", t.get("nums"), "pid", t.get("pid"), "fdPrice", t.get("fdPrice"), "fdPic", t.get("fdPic")));
				}
				return ApiServer.ok(ApiServer.page(rows, req));
			}
		});
		server.on("entry/deletejob", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = AccountApi.user(store, req);
				Map<String, Object> task = DesignApi.task(store, req.need("coopid"));
				if (!String.valueOf(task.get("fdCreatorID")).equals(user.get("id")))
					throw new ApiServer.ApiException("不是您创建的作品，不能删除");
				store.tasks.remove(task);
				store.jobs.removeAll(Store.filter(store.jobs, "coopid", task.get("id")));
				return ApiServer.ok(null);
			}
		});

		server.on("entry/carriage", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) {
				return ApiServer.fields(Store.row("shipment", CARRIAGE));
			}
		});
		server.on("entry/createorder", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				JsonObject data;
				try {
					data = JsonParser.parseString(req.need("data")).getAsJsonObject();
				} catch (JsonParseException | IllegalStateException e) {
					throw new ApiServer.ApiException("订单数据不正确");
				}
				Map<String, Object> user = Store.find(store.users, "id", string(data, "uid"));
				if (user == null)
					throw new ApiServer.ApiException("用户不存在");
				String client = string(data, "client"), phone = string(data, "phone"), location = string(data, "location");
				String province = string(data, "province"), city = string(data, "city");
				if (client.isEmpty())
					throw new ApiServer.ApiException("请填写收货人姓名");
				if (!phone.matches("1\\d{10}"))
					throw new ApiServer.ApiException("请填写正确的手机号码");
				if (province.isEmpty() || city.isEmpty() || location.isEmpty())
					throw new ApiServer.ApiException("请填写收货地址");
				JsonArray info = data.has("info") && data.get("info").isJsonArray() ? data.getAsJsonArray("info")
						: new JsonArray();
				if (info.size() == 0)
					throw new ApiServer.ApiException("请选择要印制的作品");
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				double sum = 0;
				for (JsonElement e : info) {
					JsonObject o = e.getAsJsonObject();
					Map<String, Object> task = DesignApi.task(store, string(o, "coopid"));
					int count = o.has("cnt") ? o.get("cnt").getAsInt() : 0;
					if (!((List<?>) task.get("designers")).contains(user.get("fdPhone")))
						throw new ApiServer.ApiException("不是您的作品");
					if (!"2".equals(task.get("coopstatus")))
						throw new ApiServer.ApiException("作品还没有设计完成");
					if (count <= 0)
						throw new ApiServer.ApiException("数量不正确");
					double price = ((Number) task.get("fdPrice")).doubleValue();
					sum += price * count;
					items.add(Store.row("fdCooperateID", task.get("id"), "fdCount", count, "nums", task.get("nums"),
							"fdPrice", price, "fdURL", task.get("fdURL"), "tempname", task.get("fdName")));
				}
				String id = store.nextId();
				Map<String, Object> order = Store.row("id", id, "fdCode",
						new SimpleDateFormat("yyyyMMdd").format(new Date()) + id, "fdUserID", user.get("id"), "fdStatus",
						UNPAID, "fdListPrice", round(sum), "shipment", CARRIAGE, "favourable", 0.0, "fdPayment", 0.0,
						"fdCreate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "fdClient", client,
						"fdPhone", phone, "fdProvinceID", province, "fdCityID", city, "fdLocation", location,
						"fdDescription", string(data, "description"), "items", items);
				setPayment(order);
				store.orders.add(order);
				return ApiServer.fields(Store.row("oid", id, "fdListPrice", order.get("fdListPrice"), "fdPayment",
						order.get("fdPayment")));
			}
		});
		server.on("entry/orderdetail", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> o = order(store, req);
				// fdPayment here is the calendars' sum: the app adds the carriage and takes off favourable
				return ApiServer.fields(Store.row("fdCode", o.get("fdCode"), "odstatus", o.get("fdStatus"), "fdPayment",
						o.get("fdListPrice"), "favourable", o.get("favourable"), "data", o.get("items"), "fdClient",
						o.get("fdClient"), "fdPhone", o.get("fdPhone"), "province", area(o.get("fdProvinceID")), "city",
						area(o.get("fdCityID")), "fdLocation", o.get("fdLocation"), "fdDescription", o.get("fdDescription")));
			}
		});
		server.on("entry/printorderlist", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = AccountApi.user(store, req);
				String status = req.get("status").trim();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (int i = store.orders.size() - 1; i >= 0; i--) {
					Map<String, Object> o = store.orders.get(i);
					String s = (String) o.get("fdStatus");
					if (!user.get("id").equals(o.get("fdUserID")) || !(status.isEmpty() || status.equals(s)
							|| "0".equals(status) && (UNPAID.equals(s) || PAID.equals(s) || DELIVERING.equals(s))))
						continue;
					StringBuilder names = new StringBuilder();
					for (Map<String, Object> item : items(o))
						names.append(names.length() == 0 ? "" : ",").append(item.get("tempname"));
					rows.add(Store.row("id", o.get("id"), "fdCode", o.get("fdCode"), "fdStatus", s, "fdListPrice",
							money(o.get("fdListPrice")), "fdPayment", money(o.get("fdPayment")), "fdCreate", o.get("fdCreate"),
							"tempsrc", items(o).get(0).get("fdURL"), "tempnames", names.toString()));
				}
				return ApiServer.ok(ApiServer.page(rows, req));
			}
		});
		server.on("entry/comfirmtakingovergoods", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> o = order(store, req);
				if (!o.get("fdUserID").equals(AccountApi.user(store, req).get("id")))
					throw new ApiServer.ApiException("不是您的订单");
				if (!PAID.equals(o.get("fdStatus")) && !DELIVERING.equals(o.get("fdStatus")))
					throw new ApiServer.ApiException("订单不能确认收货");
				o.put("fdStatus", FINISHED);
				return ApiServer.ok(null);
			}
		});

		server.on("entry/couponlist", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Object userId = AccountApi.user(store, req).get("id");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (List<Map<String, Object>> list : new List[] { store.coupons, store.vouchers })
					for (Map<String, Object> c : Store.filter(list, "fdUserID", userId))
						if (usable(c))
							rows.add(Store.row("id", c.get("id"), "sn", list == store.vouchers ? c.get("sn") : "", "value",
									c.get("value"), "name", c.get("name"), "description", c.get("description"), "date",
									c.get("date")));
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("total", String.valueOf(rows.size()));
				data.put("rows", rows);
				return ApiServer.ok(data);
			}
		});
		server.on("entry/chargevoucher", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Object userId = AccountApi.user(store, req).get("id");
				Map<String, Object> v = Store.find(store.vouchers, "password", req.need("sn"));
				if (v == null)
					throw new ApiServer.ApiException("抵用券密码不正确");
				if (!"".equals(v.get("fdUserID")))
					throw new ApiServer.ApiException("抵用券已被使用");
				v.put("fdUserID", userId);
				return ApiServer.ok(null);
			}
		});
		server.on("entry/usecoupon", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> o = order(store, req);
				useCoupons(store, o, req);
				return ApiServer.ok(null);
			}
		});
		server.on("entry/alipaypayzero", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> o = order(store, req);
				if (!o.get("fdUserID").equals(AccountApi.user(store, req).get("id")))
					throw new ApiServer.ApiException("不是您的订单");
				List<Map<String, Object>> coupons = coupons(store, o, req);
				double favourable = ((Number) o.get("favourable")).doubleValue();
				for (Map<String, Object> c : coupons)
					favourable += ((Number) c.get("value")).doubleValue();
				if (favourable < ((Number) o.get("fdListPrice")).doubleValue() + ((Number) o.get("shipment")).doubleValue())
					throw new ApiServer.ApiException("优惠券不足以支付订单");
				useCoupons(store, o, req);
				o.put("fdStatus", PAID);
				return ApiServer.ok(null);
			}
		});
	}

	/** Gives a user a coupon worth value yuan, valid for a year; tests use it too. */
	public static Map<String, Object> addCoupon(Store store, Object userId, int value) {
		Map<String, Object> c = Store.row("id", store.nextId(), "fdUserID", userId, "value", value, "name", value + "元优惠券",
				"description", value + "元优惠券", "date", validUntil(365), "usedOrder", "");
		store.coupons.add(c);
		return c;
	}

	/** The unpaid order's coupons and vouchers named by the request, each its user's and usable. */
	private static List<Map<String, Object>> coupons(Store store, Map<String, Object> o, ApiServer.Request req)
			throws ApiServer.ApiException {
		if (!UNPAID.equals(o.get("fdStatus")))
			throw new ApiServer.ApiException("订单不是未付款状态");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		String[][] ids = { req.get("coupon_id").split(","), req.get("voucher_id").split(",") };
		for (int k = 0; k < 2; k++)
			for (String id : ids[k]) {
				if (id.trim().isEmpty())
					continue;
				Map<String, Object> c = Store.find(k == 0 ? store.coupons : store.vouchers, "id", id.trim());
				if (c == null || !o.get("fdUserID").equals(c.get("fdUserID")) || !usable(c) || found.contains(c))
					throw new ApiServer.ApiException("优惠券不可用");
				found.add(c);
			}
		return found;
	}

	private static void useCoupons(Store store, Map<String, Object> o, ApiServer.Request req) throws ApiServer.ApiException {
		double favourable = ((Number) o.get("favourable")).doubleValue();
		for (Map<String, Object> c : coupons(store, o, req)) {
			c.put("usedOrder", o.get("id"));
			favourable += ((Number) c.get("value")).doubleValue();
		}
		o.put("favourable", favourable);
		setPayment(o);
	}

	private static boolean usable(Map<String, Object> c) {
		return "".equals(c.get("usedOrder")) && new SimpleDateFormat("yyyy-MM-dd").format(new Date()).compareTo(
				String.valueOf(c.get("date"))) <= 0;
	}

	private static void setPayment(Map<String, Object> o) {
		double pay = ((Number) o.get("fdListPrice")).doubleValue() + ((Number) o.get("shipment")).doubleValue()
				- ((Number) o.get("favourable")).doubleValue();
		o.put("fdPayment", round(Math.max(0, pay)));
	}

	private static Map<String, Object> order(Store store, ApiServer.Request req) throws ApiServer.ApiException {
		Map<String, Object> o = Store.find(store.orders, "id", req.need("order_id"));
		if (o == null)
			throw new ApiServer.ApiException("订单不存在");
		return o;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> items(Map<String, Object> o) {
		return (List<Map<String, Object>>) o.get("items");
	}

	private static String string(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static String money(Object d) {
		return String.format(java.util.Locale.US, "%.2f", ((Number) d).doubleValue());
	}

	private static String validUntil(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static Map<String, String> areas = null;

	/** The name of a province or city, from the area table the app carries (assets/city.sql). */
	private static String area(Object id) {
		if (areas == null) {
			areas = new HashMap<String, String>();
			try {
				String sql = new String(Files.readAllBytes(new File(System.getProperty("basedir", "."), "src/main/assets/city.sql").toPath()),
						StandardCharsets.UTF_8);
				Matcher m = Pattern.compile("\\((\\d+),'([^']*)'").matcher(sql);
				while (m.find())
					areas.put(m.group(1), m.group(2));
			} catch (IOException e) {
				ApiServer.LOG.warning("no area table: " + e);
			}
		}
		String name = areas.get(String.valueOf(id));
		return name == null ? String.valueOf(id) : name;
	}
}
