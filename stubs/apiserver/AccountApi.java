/*
 * Part of the API stand-in server (see ApiServer): accounts. Log in, SMS codes (written to the
 * server's log instead of being sent), register, reset password and change the user's info.
 * Users live in Store.users under the JSON names that constant/UserInfo decodes (id, fdName,
 * fdProvinceID, fdCityID, fdIcon, fdEmail, fdAlipayID, fdPhone, fdRecPhone), plus fdLogin and
 * fdCreate for the popularize lists and fdPassword, which no reply carries. The app sends the
 * md5 of each password; the server stores and compares what it receives.
 */
package apiserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

public class AccountApi {

	/** Register refusals, with the codes that ActivityCommit tells apart. */
	static final int BAD_CODE = 105;
	static final int USER_EXISTS = 106;
	static final int NO_RECOMMENDER = 107;
	static final int BAD_PHONE = 108;
	static final int BAD_RECOMMENDER_PHONE = 109;

	private static final String PASSWORD = "fdPassword";
	private static final Random RANDOM = new Random();

	static void register(final ApiServer server) {
		final Store store = server.store;
		server.on("entry/login", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = Store.find(store.users, "fdPhone", req.need("phone"));
				if (user == null)
					throw new ApiServer.ApiException("用户不存在");
				if (!req.need("pwd").equals(user.get(PASSWORD)))
					throw new ApiServer.ApiException("密码错误");
				return reply(user);
			}
		});
		server.on("entry/sendcodereg", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				String phone = req.need("phone");
				if (phone.length() != 11)
					throw new ApiServer.ApiException("手机号码长度不正确");
				if (Store.find(store.users, "fdPhone", phone) != null)
					throw new ApiServer.ApiException("用户已存在");
				sendCode(store, phone);
				return ApiServer.ok(null);
			}
		});
		server.on("entry/sendcoderesetpwd", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = Store.find(store.users, "fdPhone", req.need("phone"));
				if (user == null)
					throw new ApiServer.ApiException("用户不存在");
				sendCode(store, (String) user.get("fdPhone"));
				return ApiServer.ok(null);
			}
		});
		server.on("entry/sendcode", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				sendCode(store, (String) user(store, req).get("fdPhone"));
				return ApiServer.ok(null);
			}
		});
		server.on("entry/reg", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				String phone = req.need("phone");
				String recphone = req.get("recphone").trim();
				if (phone.length() != 11)
					return ApiServer.error(BAD_PHONE, "手机号码长度不正确");
				if (!recphone.isEmpty() && recphone.length() != 11)
					return ApiServer.error(BAD_RECOMMENDER_PHONE, "推荐人手机号码长度不正确");
				if (Store.find(store.users, "fdPhone", phone) != null)
					return ApiServer.error(USER_EXISTS, "用户已存在");
				if (!recphone.isEmpty() && Store.find(store.users, "fdPhone", recphone) == null)
					return ApiServer.error(NO_RECOMMENDER, "推荐人不存在");
				String pwd = req.need("pwd");
				if (!useCode(store, phone, req.get("code")))
					return ApiServer.error(BAD_CODE, "验证码无效");
				Map<String, Object> user = addUser(store, phone, pwd, req.get("name").trim(), recphone,
						req.get("province"), req.get("city"));
				if (req.files.containsKey("icon"))
					setIcon(store, user, req.files.get("icon"));
				return reply(user);
			}
		});
		server.on("entry/resetpwd", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = Store.find(store.users, "fdPhone", req.need("phone"));
				if (user == null)
					throw new ApiServer.ApiException("用户不存在");
				String pwd = req.need("pwd");
				if (!useCode(store, (String) user.get("fdPhone"), req.get("code")))
					throw new ApiServer.ApiException("验证码无效");
				user.put(PASSWORD, pwd);
				return ApiServer.ok(null);
			}
		});
		server.on("entry/changeuserinfo", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = user(store, req);
				if (req.params.containsKey("name"))
					user.put("fdName", req.need("name"));
				if (req.params.containsKey("email"))
					user.put("fdEmail", req.need("email"));
				if (req.params.containsKey("province"))
					user.put("fdProvinceID", req.need("province"));
				if (req.params.containsKey("city"))
					user.put("fdCityID", req.need("city"));
				if (req.files.containsKey("icon"))
					setIcon(store, user, req.files.get("icon"));
				Map<String, Object> reply = reply(user);
				reply.put("iconURL", user.get("fdIcon"));
				return reply;
			}
		});
	}

	/** Adds a user as entry/reg does; tests may call it to set up an account. */
	public static Map<String, Object> addUser(Store store, String phone, String pwd, String name, String recphone,
			String province, String city) {
		Map<String, Object> user = Store.row("id", store.nextId(), "fdName", name, "fdProvinceID", province,
				"fdCityID", city, "fdIcon", "", "fdEmail", "", "fdAlipayID", "", "fdPhone", phone, "fdRecPhone",
				recphone, "fdLogin", phone, "fdCreate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				PASSWORD, pwd);
		store.users.add(user);
		return user;
	}

	/** The user named by the request's userid field. */
	static Map<String, Object> user(Store store, ApiServer.Request req) throws ApiServer.ApiException {
		Map<String, Object> user = Store.find(store.users, "id", req.need("userid"));
		if (user == null)
			throw new ApiServer.ApiException("用户不存在");
		return user;
	}

	/** Issues a new code for the phone, replacing any earlier one, and logs it instead of sending it. */
	private static void sendCode(Store store, String phone) {
		String code = String.format(java.util.Locale.US, "%06d", RANDOM.nextInt(1000000));
		store.smsCodes.put(phone, code);
		ApiServer.LOG.info("SMS code for " + phone + ": " + code);
	}

	/** True when the code is the one last issued for the phone; it is then used up. */
	private static boolean useCode(Store store, String phone, String code) {
		String issued = store.smsCodes.get(phone);
		if (issued == null || !issued.equals(code.trim()))
			return false;
		store.smsCodes.remove(phone);
		return true;
	}

	private static void setIcon(Store store, Map<String, Object> user, byte[] picture) {
		String name = "icon" + user.get("id") + "_" + store.nextId() + ".jpg";
		store.files.put(name, picture);
		user.put("fdIcon", "files/" + name);
	}

	/** A successful reply that carries the user's fields at its top level, as UserInfo decodes them. */
	private static Map<String, Object> reply(Map<String, Object> user) {
		Map<String, Object> reply = ApiServer.fields(user);
		reply.remove(PASSWORD);
		return reply;
	}
}
