/*
 * Walks a calendar template from the template list, through the design-mode choice and the
 * task-creation screen, to the task the server stores. The tests then check the stored task's
 * type, start, designers and per-month entries. @Before finds or adds the ME user in the store and
 * sets the app's UserInfo directly, so no login screen runs. After each UI step the helpers
 * advance the main looper clock by 200 ms so delayed posts get to run. next() builds each
 * following activity from the intent the previous one started and checks its class.
 */
package com.android.yinweidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.UserInfo;
import com.android.yinweidao.ui.activity.ActivityCalendarTemplateList;
import com.android.yinweidao.ui.activity.ActivityChooseDesignMode;
import com.android.yinweidao.ui.activity.ActivityCreateCalendarTask;
import com.android.yinweidao.ui.activity.ActivityDesignCalendar;
import com.android.yinweidao.util.ViewUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import apiserver.Store;

public class TemplatesTest extends AppTestBase {
	/**
	 * ME is the logged-in phone; FRIEND1 and FRIEND2 are the phones invited.
	 */
	private static final String ME = "13900006001";
	private static final String FRIEND1 = "13900006002";
	private static final String FRIEND2 = "13900006003";

	private String userId;
	private Map<String, Object> template;

	@Before
	public void logIn() {
		synchronized (server.store) {
			// Finding before adding means ME is added to the store at most once however many times
			// @Before runs.
			Map<String, Object> user = Store.find(server.store.users, "fdPhone", ME);
			if (user == null) {
				user = Store.row("id", server.store.nextId(), "fdPhone", ME, "fdName", "templates");
				server.store.users.add(user);
			}
			userId = (String) user.get("id");
			template = server.store.templates.get(0);
		}
		// The session is set up directly with the store id and ME as phone and login name, with
		// hasLogin true.
		UserInfo info = new UserInfo();
		info.setId(userId);
		info.setPhone_number(ME);
		info.setLogin_name(ME);
		info.setHasLogin(true);
		YinweidaoApp.setUserInfo(info);
	}

	private static void settle() {
		// 200 ms of main looper time lets posted and delayed work after a UI action finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Waits as waitFor does, letting the clock run so delayed posts (the list's refresh) come. */
	private static void until(final Callable<Boolean> condition) throws Exception {
		// Each time waitFor asks, the clock first runs for settle's 200 ms.
		waitFor(() -> {
			settle();
			return condition.call();
		});
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The started intent must name the expected class, so a wrong step fails here rather than
		// with a cast later.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The template list as the main screen opens it; taps the first template's design button. */
	private ActivityChooseDesignMode chooseTemplate(int mode) throws Exception {
		ActivityCalendarTemplateList list = Robolectric.buildActivity(ActivityCalendarTemplateList.class).setup().get();
		final ListView lv = (ListView) list.findViewById(android.R.id.list);
		// The list counts header and footer views too, so it is loaded only when its count exceeds
		// them.
		until(() -> lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		// Position getHeaderViewsCount() is the first data row, which must show the store's first
		// template.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals(template.get("fdName"), ((TextView) row.findViewById(R.id.tv_template_name)).getText().toString());
		row.findViewById(R.id.btn_design).performClick();
		ActivityChooseDesignMode choose = next(list, ActivityChooseDesignMode.class);
		settle();
		// mode is the id of the option view to tap, and it picks which design mode the task gets.
		choose.findViewById(mode).performClick();
		settle();
		return choose;
	}

	private static void invite(Activity a, String phone) {
		((TextView) a.findViewById(R.id.et_invite_phone_no)).setText(phone);
		// Typing and tapping btn_add is how a phone joins the invite list; the screen may reject
		// it with a toast.
		a.findViewById(R.id.btn_add).performClick();
	}

	/** Waits for the template's detail and sets the start date, as the user picks it. */
	private static void startDate(ActivityCreateCalendarTask create, int yearPos, int monthPos) throws Exception {
		// The year spinner does not exist until the template's detail arrives, so the wait is on
		// its presence.
		until(() -> create.findViewById(R.id.sp_start_year) != null);
		settle();
		((Spinner) create.findViewById(R.id.sp_start_year)).setSelection(yearPos);
		settle();
		Spinner month = (Spinner) create.findViewById(R.id.sp_start_month);
		// A disabled month spinner is left alone; the alone test passes month position 5 yet
		// expects the task to start in month 1.
		if (month.isEnabled())
			month.setSelection(monthPos);
		settle();
		create.findViewById(R.id.btn_commit).performClick();
		settle();
	}

	/** The task the server holds under the id the design screen was opened with. */
	private static Map<String, Object> createdTask(final Activity create) throws Exception {
		final Intent[] started = new Intent[1];
		// The assignment inside the condition keeps the first started intent, since
		// getNextStartedActivity removes what it returns.
		until(() -> (started[0] = shadowOf(create).getNextStartedActivity()) != null);
		assertEquals(ActivityDesignCalendar.class.getName(), started[0].getComponent().getClassName());
		synchronized (server.store) {
			Map<String, Object> task = Store.find(server.store.tasks, "id",
					started[0].getStringExtra(ActivityDesignCalendar.PARAM_TAG_TASK_ID));
			assertNotNull(task);
			return task;
		}
	}

	@SuppressWarnings("unchecked")
	private static void assertMonth(Map<String, Object> task, int index, int year, int month, String designer) {
		Map<String, Object> m = ((List<Map<String, Object>>) task.get("data")).get(index);
		// Arrays.asList compares with equals, so the store must hold year and month as Integer; a
		// Long or String would fail.
		assertEquals(Arrays.asList(year, month, designer), Arrays.asList(m.get("fdYear"), m.get("fdMonth"), m.get("fdPhone")));
	}

	@Test
	public void collaborateTaskAllocatesMonthsToInvitedFriends() throws Exception {
		// The collaborate-visible option titles its screen 邀请好友 and takes invited phones.
		ActivityChooseDesignMode choose = chooseTemplate(R.id.rl_collaborate_visible);
		assertEquals("邀请好友", ((TextView) choose.findViewById(R.id.tv_title)).getText().toString());
		invite(choose, FRIEND1);
		invite(choose, FRIEND2);
		choose.findViewById(R.id.btn_commit).performClick();
		ActivityCreateCalendarTask create = next(choose, ActivityCreateCalendarTask.class);
		// Year position 0 and month position 10 give a task starting in the template's start year
		// at month 11.
		startDate(create, 0, 10);

		Spinner designer = (Spinner) create.findViewById(R.id.sp_designer);
		// The designer spinner lists ME, FRIEND1 and FRIEND2.
		assertEquals(3, designer.getCount());
		// Month 0 is given to FRIEND1 and, after one continue, month 1 to FRIEND2; the remaining
		// continue taps fill months 2 to 11, which the asserts below expect as ME.
		designer.setSelection(1);
		settle();
		create.findViewById(R.id.btn_continue_allocate).performClick();
		settle();
		designer.setSelection(2);
		settle();
		// Ten more taps for pages 2 to 11 make eleven in all for twelve months, after which commit
		// becomes visible.
		for (int page = 2; page < 12; page++) {
			create.findViewById(R.id.btn_continue_allocate).performClick();
			settle();
		}
		assertEquals(View.VISIBLE, create.findViewById(R.id.btn_commit).getVisibility());
		create.findViewById(R.id.btn_commit).performClick();

		Map<String, Object> task = createdTask(create);
		int year = (Integer) template.get("startYear");
		// Work type 2 with two invited friends and designers listed as ME, FRIEND1, FRIEND2,
		// starting at month 11 of the start year.
		assertEquals(Arrays.asList(template.get("id"), userId, 2, year, 11, 2, Arrays.asList(ME, FRIEND1, FRIEND2)),
				Arrays.asList(task.get("fdTemplateID"), task.get("fdCreatorID"), task.get("fdWorkType"),
						task.get("fdStartYear"), task.get("fdStartMonth"), task.get("nums"), task.get("designers")));
		assertMonth(task, 0, year, 11, FRIEND1);
		assertMonth(task, 1, year, 12, FRIEND2);
		// Months wrap into the next year: entry i is month ((10 + i) % 12) + 1, so entry 2 is
		// January and entry 11 is October of year + 1.
		assertMonth(task, 2, year + 1, 1, ME);
		assertMonth(task, 11, year + 1, 10, ME);
	}

	@Test
	public void inviteFriendRefusesOwnRepeatedAndWrongPhones() throws Exception {
		// The collaborate-invisible option shares the invite list, so its phone rules are tested
		// here.
		ActivityChooseDesignMode choose = chooseTemplate(R.id.rl_collaborate_invisible);
		TextView field = (TextView) choose.findViewById(R.id.et_invite_phone_no);
		invite(choose, ME);
		assertEquals(choose.getString(R.string.design_tips_dont_need_self_phone), ShadowToast.getTextOfLatestToast());
		// A ten-digit number is refused as wrong and stays in the field so it can be corrected.
		invite(choose, "1390000600");
		assertEquals(choose.getString(R.string.design_tips_wrong_phone_no), ShadowToast.getTextOfLatestToast());
		assertEquals("1390000600", field.getText().toString());
		invite(choose, FRIEND1);
		invite(choose, FRIEND1);
		// A repeated phone is refused and the field is cleared.
		assertEquals(choose.getString(R.string.design_tips_repeated_phone), ShadowToast.getTextOfLatestToast());
		assertEquals("", field.getText().toString());
		invite(choose, FRIEND2);
		ListView list = (ListView) choose.findViewById(R.id.list);
		ListAdapter phones = list.getAdapter();
		assertEquals(2, phones.getCount());
		// Deleting row 0 removes FRIEND1, leaving FRIEND2 as the only invited phone.
		phones.getView(0, null, list).findViewById(R.id.btn_delete).performClick();
		assertEquals(1, phones.getCount());
		assertEquals(FRIEND2, phones.getItem(0));

		choose.findViewById(R.id.btn_commit).performClick();
		Intent intent = shadowOf(choose).getNextStartedActivity();
		// This mode gives task type 3, against 2 for collaborate-visible and 1 for alone, and its
		// designers start with ME.
		assertEquals(3, intent.getIntExtra(ActivityCreateCalendarTask.PARAM_TAG_TASK_TYPE, 0));
		assertEquals(Arrays.asList(ME, FRIEND2),
				intent.getStringArrayListExtra(ActivityCreateCalendarTask.PARAM_TAG_DESIGNERS));
	}

	@Test
	public void designAloneInTheLastYearStartsInJanuary() throws Exception {
		ActivityChooseDesignMode choose = chooseTemplate(R.id.rl_alone);
		// The alone option goes straight to task creation, with no invite step or commit on the
		// choose screen.
		ActivityCreateCalendarTask create = next(choose, ActivityCreateCalendarTask.class);
		// Year position 1 is the template's last year, so the task must start in endYear.
		startDate(create, 1, 5);
		// views fitted to the calendar box's inner width and to its inner height take their sizes
		View ref = create.findViewById(R.id.rl_calendar), wide = new View(create), high = new View(create);
		// Width fitting gives the view the box's inner width and height width / 2; an inner width
		// of 600 gives 600 by 300.
		ViewUtil.fitViewWidth(ref, wide, 2f);
		// Height fitting gives the view the inner height and width height * 2; an inner height of
		// 300 gives 600 by 300.
		ViewUtil.fitViewHeight(ref, high, 2f);
		int w = ref.getWidth() - ref.getPaddingLeft() - ref.getPaddingRight(), h = ref.getHeight() - ref.getPaddingTop() - ref.getPaddingBottom();
		assertEquals(Arrays.asList(w, w / 2, h * 2, h), Arrays.asList(
				wide.getLayoutParams().width, wide.getLayoutParams().height, high.getLayoutParams().width, high.getLayoutParams().height));

		Map<String, Object> task = createdTask(create);
		int year = (Integer) template.get("endYear");
		// An alone task has work type 1, zero invited friends and starts in January.
		assertEquals(Arrays.asList(1, year, 1, 0), Arrays.asList(task.get("fdWorkType"), task.get("fdStartYear"),
				task.get("fdStartMonth"), task.get("nums")));
		// Entries 0 and 11 are January and December of endYear, both designed by ME.
		assertMonth(task, 0, year, 1, ME);
		assertMonth(task, 11, year, 12, ME);
	}
}
