/*
 * Drives the account screens under Robolectric against the ApiServer that AppTestBase starts once
 * for the whole class, and checks both what the screens show and what ends up in the server's
 * store. The helpers seed users straight into server.store, read back stored records and SMS
 * codes, type into views and follow the activity a screen starts next. Every test uses its own
 * phone numbers because the store is shared by all tests of the class. Replies from the server
 * arrive asynchronously, so results are awaited with waitFor or toast, which keep running the main
 * looper until the condition holds.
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
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.CityInfo;
import com.android.yinweidao.constant.UserInfo;
import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.db.CityDAO;
import com.android.yinweidao.ui.activity.ActivityCommit;
import com.android.yinweidao.ui.activity.ActivityRegister;
import com.android.yinweidao.ui.activity.CelendarMainActivity;
import com.android.yinweidao.ui.activity.LoginActivity;
import com.android.yinweidao.ui.activity.MySpaceActivity;
import com.android.yinweidao.ui.activity.ResetPasswordActivity;
import com.android.yinweidao.ui.activity.ResetProvingActivity;
import com.android.yinweidao.ui.activity.ReviseMsgActivity;
import com.android.yinweidao.ui.activity.ServiceAgreementActivity;
import com.android.yinweidao.ui.activity.SetAreaActivity;
import com.android.yinweidao.ui.activity.UserMessageActivity;
import com.android.yinweidao.util.SharedPreferencesUtil;
import com.android.yinweidao.util.StringUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.AccountApi;
import apiserver.Store;

public class AccountsTest extends AppTestBase {

	/**
	 * Removes any user saved by an earlier test's login, so each test begins with no stored user.
	 */
	@Before
	public void noStoredUser() {
		SharedPreferencesUtil.removeUser(RuntimeEnvironment.getApplication());
	}

	/**
	 * The password is stored as its lowercase MD5 hex digest, while the login tests type the plain
	 * password and expect success. The display name is "u" plus the phone, and the area is
	 * province "2", city "204". The returned map carries the server's "id", which the tests
	 * compare with the logged-in UserInfo.
	 */
	private static Map<String, Object> user(String phone, String pwd, String recphone) {
		// Every read and write of the store in this class holds its lock, so it does not
		// interleave with the server's own request handling.
		synchronized (server.store) {
			return AccountApi.addUser(server.store, phone, StringUtil.md5(pwd), "u" + phone, recphone, "2", "204");
		}
	}

	private static Map<String, Object> stored(String phone) {
		synchronized (server.store) {
			return Store.find(server.store.users, "fdPhone", phone);
		}
	}

	/**
	 * Gives null until the server has recorded a code for this phone, which is why callers poll it
	 * with waitFor before reading it.
	 */
	private static String code(String phone) {
		synchronized (server.store) {
			return server.store.smsCodes.get(phone);
		}
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fails if the next started activity is of another class; a null intent fails with a
	 * NullPointerException instead. The new screen is built from that same intent, so the extras
	 * the previous screen put in reach it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Server replies show their toast some time after the click, so this polls. Toasts from checks
	 * done on the device appear at once and are asserted directly after the click instead.
	 */
	private static void toast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types phone and password into a fresh login screen and taps log in. */
	private static LoginActivity login(String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_num_et, phone);
		type(login, R.id.login_password, pwd);
		// The click only starts the request; callers wait either for the screen to finish or for a
		// toast.
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void logInStoresTheUser() throws Exception {
		Map<String, Object> user = user("13600000401", "secret1", "");
		final LoginActivity login = login("13600000401", "secret1");
		// A successful login finishes the screen, with LOGIN_SUCCEED as its result code.
		waitFor(() -> login.isFinishing());
		assertEquals(LoginActivity.LOGIN_SUCCEED, shadowOf(login).getResultCode());
		assertTrue(YinweidaoApp.isLogin());
		// The id is the one the server gave in user(), the name is "u" plus the phone, and
		// login_name is the phone as typed.
		assertEquals(user.get("id"), YinweidaoApp.getUserInfo().getId());
		assertEquals("u13600000401", YinweidaoApp.getUserInfo().getName());
		assertEquals("13600000401", YinweidaoApp.getUserInfo().getLogin_name());
	}

	@Test
	public void logInRefusesEmptyFieldsUnknownPhoneAndWrongPassword() throws Exception {
		user("13600000402", "secret2", "");
		// The empty account and empty password are refused on the device before any request, so
		// their toasts are checked right away.
		login("", "secret2");
		assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
		login("13600000402", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		login("13600000402", "wrong");
		toast("登录失败：密码错误");
		// 13600000499 was never added, so the server answers that the user does not exist.
		LoginActivity login = login("13600000499", "secret2");
		// the user cancels the spinner before the reply comes; the next try shows it again
		ShadowDialog.getLatestDialog().onBackPressed();
		toast("登录失败：用户不存在");
		// Clearing the toasts makes the next wait succeed only on the reply to the second tap, not
		// on the earlier toast that is still the latest.
		ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		// The loading dialog shows again even though the user cancelled it on the previous try.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		toast("登录失败：用户不存在");
		assertFalse(YinweidaoApp.isLogin());
	}

	@Test
	public void registerWithCodeRecommenderAndArea() throws Exception {
		// The recommender must already exist; registerRefusesBadInput shows that an unknown
		// recommender is refused.
		user("13600000403", "rec", "");
		ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		type(register, R.id.number, "13600000404");
		register.findViewById(R.id.msgbtn).performClick();
		// Waits until the server has stored the SMS code, because it is typed in further down.
		waitFor(() -> code("13600000404") != null);

		// The area picker is not run here. Its result is handed back directly, with the CityInfo
		// rows for ids 3 and 302, and these reach the store later as fdProvinceID "3" and fdCityID
		// "302".
		register.findViewById(R.id.city_view).performClick();
		Intent pick = shadowOf(register).getNextStartedActivity();
		assertEquals(SetAreaActivity.class.getName(), pick.getComponent().getClassName());
		CityDAO dao = new CityDAO(register);
		CityInfo province = dao.findCity(3), city = dao.findCity(302);
		shadowOf(register).receiveResult(pick, SetAreaActivity.RESULT_CODE_OK,
				new Intent().putExtra(SetAreaActivity.PROVICE, province).putExtra(SetAreaActivity.CITY, city));
		assertEquals(city.getFdName(), text(register, R.id.city_sp));

		// The protocol link opens the agreement screen on Urls.XIE_YI_URL. The page is then
		// fetched directly to check that the server serves it as UTF-8 HTML with its title, and
		// that id=5 gets the server's "no material 5" page.
		register.findViewById(R.id.protocol).performClick();
		ServiceAgreementActivity agreement = next(register, ServiceAgreementActivity.class);
		assertEquals("软件服务协议", text(agreement, R.id.title));
		assertEquals(Urls.XIE_YI_URL, shadowOf((WebView) agreement.findViewById(R.id.service_webview)).getLastLoadedUrl());
		HttpURLConnection page = (HttpURLConnection) new URL(Urls.XIE_YI_URL).openConnection();
		assertEquals(200, page.getResponseCode());
		assertEquals("text/html; charset=utf-8", page.getContentType());
		assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h3>软件服务协议</h3>"));
		page = (HttpURLConnection) new URL(Urls.XIE_YI_URL.replace("id=4", "id=5")).openConnection();
		assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("no material 5"));

		// The code the server recorded for this phone, read from the store.
		type(register, R.id.msg, code("13600000404"));
		type(register, R.id.name, "Newcomer");
		type(register, R.id.recommend, "13600000403");
		// The next button carries the entered data over to ActivityCommit, where the password is
		// set.
		register.findViewById(R.id.nextbtn).performClick();
		final ActivityCommit commit = next(register, ActivityCommit.class);
		type(commit, R.id.pwd, "newpass");
		type(commit, R.id.pwdagain, "newpass");
		commit.findViewById(R.id.finish).performClick();
		// On success the commit screen finishes; the asserts below show it also logs the new user
		// in and starts CelendarMainActivity.
		waitFor(() -> commit.isFinishing());

		Map<String, Object> user = stored("13600000404");
		assertEquals("Newcomer", user.get("fdName"));
		assertEquals("13600000403", user.get("fdRecPhone"));
		assertEquals("3", user.get("fdProvinceID"));
		assertEquals("302", user.get("fdCityID"));
		assertTrue(YinweidaoApp.isLogin());
		assertEquals(user.get("id"), YinweidaoApp.getUserInfo().getId());
		assertEquals(CelendarMainActivity.class.getName(), shadowOf(commit).getNextStartedActivity().getComponent().getClassName());
		// The password set at registration logs in.
		final LoginActivity again = login("13600000404", "newpass");
		waitFor(() -> again.isFinishing());
	}

	/**
	 * Builds ActivityCommit directly, with the same extras the register screen sends (name "x",
	 * province 2, city 204), so each refusal can be tried without going through the register
	 * screen again.
	 */
	private static ActivityCommit commit(String phone, String code, String recphone, String pwd, String pwdagain) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCommit.class).putExtra("phone", phone)
				.putExtra("code", code).putExtra("recphone", recphone).putExtra("name", "x").putExtra("province", 2)
				.putExtra("city", 204);
		ActivityCommit commit = Robolectric.buildActivity(ActivityCommit.class, intent).setup().get();
		type(commit, R.id.pwd, pwd);
		type(commit, R.id.pwdagain, pwdagain);
		commit.findViewById(R.id.finish).performClick();
		return commit;
	}

	@Test
	public void registerRefusesBadInput() throws Exception {
		user("13600000405", "taken", "");
		ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		// Seven digits are refused on the device before any code is requested, so the toast is
		// checked at once.
		type(register, R.id.number, "1360000");
		register.findViewById(R.id.msgbtn).performClick();
		assertEquals("电话号码输入有误", ShadowToast.getTextOfLatestToast());
		type(register, R.id.number, "13600000406");
		register.findViewById(R.id.msgbtn).performClick();
		waitFor(() -> code("13600000406") != null);
		String code = code("13600000406");

		// Mismatched passwords are refused before any request.
		commit("13600000406", code, "", "a", "b");
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		// A code sure to differ from the real one: "000001" when the real code is "000000", else
		// "000000".
		commit("13600000406", code.equals("000000") ? "000001" : "000000", "", "p", "p");
		toast("验证码无效");
		// 13600000405 was added at the start of the test, so the server reports that the user
		// exists.
		commit("13600000405", code, "", "p", "p");
		toast("用户已存在");
		// 13600000498 is not a stored user, so the server refuses it as a recommender.
		commit("13600000406", code, "13600000498", "p", "p");
		toast("推荐人不存在");
		// None of the refused attempts created the user or logged anyone in.
		assertNull(stored("13600000406"));
		assertFalse(YinweidaoApp.isLogin());
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		user("13600000407", "oldpass", "");
		ResetProvingActivity proving = Robolectric.buildActivity(ResetProvingActivity.class).setup().get();
		type(proving, R.id.input_phoneNum_ed, "13600000407");
		proving.findViewById(R.id.get_proving_btn).performClick();
		waitFor(() -> code("13600000407") != null);
		type(proving, R.id.input_proving_ed, code("13600000407"));
		proving.findViewById(R.id.next_btn).performClick();
		ResetPasswordActivity reset = next(proving, ResetPasswordActivity.class);
		type(reset, R.id.input_password_ed, "newpass");
		type(reset, R.id.input_password_again_ed, "newpass");
		reset.findViewById(R.id.finish_btn).performClick();
		toast("修改密码成功！");
		// After the password change the reset screen sends the user on to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

		// The old password no longer logs in; only the new one does.
		login("13600000407", "oldpass");
		toast("登录失败：密码错误");
		final LoginActivity login = login("13600000407", "newpass");
		waitFor(() -> login.isFinishing());
		assertTrue(YinweidaoApp.isLogin());
	}

	@Test
	public void resetRefusesUnknownPhoneWrongCodeAndMismatch() throws Exception {
		Map<String, Object> user = user("13600000408", "oldpass", "");
		// The map is the record held in the store, so comparing its text at the end shows that no
		// field changed.
		String before = user.toString();
		ResetProvingActivity proving = Robolectric.buildActivity(ResetProvingActivity.class).setup().get();
		type(proving, R.id.input_phoneNum_ed, "13600000497");
		proving.findViewById(R.id.get_proving_btn).performClick();
		type(proving, R.id.input_phoneNum_ed, "13600000408");
		proving.findViewById(R.id.get_proving_btn).performClick();
		waitFor(() -> code("13600000408") != null);
		// No code was recorded for the phone that has no account.
		assertNull(code("13600000497"));

		String wrong = code("13600000408").equals("000000") ? "000001" : "000000";
		// Opens the reset screen directly with a wrong code, as if the proving step had been
		// passed with it.
		Intent intent = new Intent(proving, ResetPasswordActivity.class).putExtra("phone", "13600000408").putExtra("proving", wrong);
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
		type(reset, R.id.input_password_ed, "newpass");
		type(reset, R.id.input_password_again_ed, "other");
		reset.findViewById(R.id.finish_btn).performClick();
		// The mismatch is caught on the device, with no request sent.
		assertEquals("两次输入的密码不一样！", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.input_password_again_ed, "newpass");
		reset.findViewById(R.id.finish_btn).performClick();
		// The server refuses the wrong code, and the check below shows the record unchanged.
		toast("修改密码失败:验证码无效");
		assertEquals(before, user.toString());
	}

	/** Opens the editor for one field from the user message screen, as a tap on its row does. */
	private static ReviseMsgActivity revise(UserMessageActivity info, int row) {
		info.findViewById(row).performClick();
		return next(info, ReviseMsgActivity.class);
	}

	/** Saves, waits for the editor to close and hands its result back to the user message screen. */
	private static void save(final ReviseMsgActivity edit, ActivityController<UserMessageActivity> info) throws Exception {
		edit.findViewById(R.id.savebtn).performClick();
		waitFor(() -> edit.isFinishing());
		// The editor's result is handed back by hand, with the editor's own intent as the request.
		// The pause and resume then let the user message screen pick up the change, as it would
		// when the user returns to it.
		shadowOf(info.get()).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		info.pause().resume();
	}

	@Test
	public void mySpaceShowsUserAndNameEditShowsAfterGoingBack() throws Exception {
		// 13600000401 is only stored as the recommender's phone here, and it comes back in
		// recommend_tv.
		user("13600000409", "pass", "13600000401");
		final LoginActivity login = login("13600000409", "pass");
		waitFor(() -> login.isFinishing());
		MySpaceActivity space = Robolectric.buildActivity(MySpaceActivity.class).setup().get();
		assertEquals("u13600000409", text(space, R.id.myspace_user_name));
		// The phone, a dot, then the name of city 204, which user() stored for this user.
		assertEquals("13600000409.海淀区", text(space, R.id.myspace_user_phone));
		space.findViewById(R.id.my_space_userinfo).performClick();
		Intent open = shadowOf(space).getNextStartedActivity();
		// Built from the intent MySpace started, so it gets the same extras.
		ActivityController<UserMessageActivity> info = Robolectric.buildActivity(UserMessageActivity.class, open).setup();
		assertEquals("13600000409", text(info.get(), R.id.number_tv));
		assertEquals("13600000401", text(info.get(), R.id.recommend_tv));

		ReviseMsgActivity edit = revise(info.get(), R.id.msg_name_view);
		assertEquals("u13600000409", text(edit, R.id.editname));
		type(edit, R.id.editname, "Renamed");
		save(edit, info);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The new name shows on the screen and is also saved in the store.
		assertEquals("Renamed", text(info.get(), R.id.name_tv));
		assertEquals("Renamed", stored("13600000409").get("fdName"));
	}

	@Test
	public void emailAndAreaEditsAndRefusals() throws Exception {
		user("13600000410", "pass", "");
		final LoginActivity login = login("13600000410", "pass");
		waitFor(() -> login.isFinishing());
		ActivityController<UserMessageActivity> info = Robolectric.buildActivity(UserMessageActivity.class).setup();

		ReviseMsgActivity edit = revise(info.get(), R.id.msg_email_view);
		// A value of only spaces is refused on the device; the editor stays open for the next try.
		type(edit, R.id.editname, "  ");
		edit.findViewById(R.id.savebtn).performClick();
		assertEquals("输入的邮箱地址不能为空", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.editname, "a@b.cn");
		save(edit, info);
		assertEquals("a@b.cn", text(info.get(), R.id.email_tv));

		edit = revise(info.get(), R.id.msg_area_view);
		Spinner province = (Spinner) edit.findViewById(R.id.province_spi);
		// Runs the main looper forward, once before and once after choosing the third province
		// (index 2), so the spinners' posted work is done before their selections are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		province.setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		CityInfo picked = (CityInfo) province.getSelectedItem();
		CityInfo city = (CityInfo) ((Spinner) edit.findViewById(R.id.city_spi)).getSelectedItem();
		// The city spinner has been refilled with the cities of the chosen province.
		assertEquals(picked.getId(), city.getFdParentID());
		save(edit, info);
		// The store keeps the city id as a string.
		assertEquals(String.valueOf(city.getId()), stored("13600000410").get("fdCityID"));
		assertEquals(picked.getFdName(), text(info.get(), R.id.province_tv));
		assertEquals(city.getFdName(), text(info.get(), R.id.city_tv));

		// a user the server does not know: the editor reports failure
		UserInfo unknown = YinweidaoApp.getUserInfo();
		// The id is changed only in the app's UserInfo, so the save request names a user the
		// server does not hold.
		unknown.setId("0");
		YinweidaoApp.setUserInfo(unknown);
		edit = revise(info.get(), R.id.msg_name_view);
		type(edit, R.id.editname, "Nobody");
		save(edit, info);
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
	}
}
