/*
 * Checks the area pickers against the app's city data: SetAreaActivity's province and city lists
 * reached from registration, the province and city spinners of ReviseMsgActivity, and
 * AreaFragment's pager after it is rebuilt from the back stack. The expected data are 34
 * provinces, 广东 with id 20 and the five cities of GUANGDONG in that order, and 深圳 with id 2002.
 * The revise test starts from a user made by AppTestBase.user, which is the record held in the
 * server's store, so saved changes can be read straight from that map.
 */
package com.android.yinweidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.yinweidao.constant.CityInfo;
import com.android.yinweidao.ui.activity.ActivityCommit;
import com.android.yinweidao.ui.activity.ActivityRegister;
import com.android.yinweidao.ui.activity.ReviseMsgActivity;
import com.android.yinweidao.ui.activity.SetAreaActivity;
import com.android.yinweidao.ui.activity.UserMessageActivity;
import com.android.yinweidao.ui.fragment.AreaFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


public class AreaTest extends AppTestBase {

	/**
	 * The cities of 广东 in the order the city adapters list them.
	 */
	private static final List<String> GUANGDONG = Arrays.asList("广州", "深圳", "珠海", "佛山", "东莞");

	/**
	 * Every item of the adapter is expected to be a CityInfo; its names come back in adapter
	 * order.
	 */
	private static List<String> names(Adapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((CityInfo) adapter.getItem(i)).getFdName());
		return names;
	}

	/**
	 * The assert carries the missing name as its message, so an absent entry fails clearly instead
	 * of clicking position -1.
	 */
	private static void click(AdapterView<?> list, String name) {
		int pos = names(list.getAdapter()).indexOf(name);
		assertTrue(name, pos >= 0);
		// No row view is passed; the position is used both as the position and as the id.
		list.performItemClick(null, pos, pos);
	}

	@Test
	public void registerPicksProvinceThenCityAndSendsTheirIds() throws Exception {
		ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		// The area row starts SetAreaActivity for a result.
		reg.findViewById(R.id.ed_area_view).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(SetAreaActivity.class.getName(), pick.intent.getComponent().getClassName());

		SetAreaActivity area = Robolectric.buildActivity(SetAreaActivity.class, pick.intent).setup().get();
		AdapterView<?> provinces = (AdapterView<?>) area.findViewById(R.id.proving_list);
		AdapterView<?> cities = (AdapterView<?>) area.findViewById(R.id.city_list);
		assertEquals(34, provinces.getAdapter().getCount());
		// A first province shows the city list. A second one replaces the list's contents instead
		// of adding to them, which the exact comparison with GUANGDONG checks.
		click(provinces, "北京");
		assertEquals(View.VISIBLE, area.findViewById(R.id.city_list_view).getVisibility());
		click(provinces, "广东");
		assertEquals(GUANGDONG, names(cities.getAdapter()));
		click(cities, "深圳");
		// Choosing a city finishes the picker, and its result is handed back to the register
		// screen below.
		assertTrue(area.isFinishing());

		shadowOf(reg).receiveResult(pick.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("广东", ((TextView) reg.findViewById(R.id.province_sp)).getText().toString());
		assertEquals("深圳", ((TextView) reg.findViewById(R.id.city_sp)).getText().toString());
		((EditText) reg.findViewById(R.id.number)).setText("13700005501");
		((EditText) reg.findViewById(R.id.msg)).setText("123456");
		reg.findViewById(R.id.nextbtn).performClick();
		Intent commit = shadowOf(reg).getNextStartedActivity();
		assertEquals(ActivityCommit.class.getName(), commit.getComponent().getClassName());
		// The ids sent on are 20 for 广东 and 2002 for 深圳.
		assertEquals(20, commit.getIntExtra("province", 0));
		assertEquals(2002, commit.getIntExtra("city", 0));
	}

	@Test
	public void reviseAreaListsTheProvincesCitiesAndSavesTheChoice() throws Exception {
		// Logged in with province 2, city 201; city 201 is shown as 东城区.
		Map<String, Object> user = user("13700005502", "", "2", "201", true);

		ActivityController<UserMessageActivity> msgCtl = Robolectric.buildActivity(UserMessageActivity.class).setup();
		UserMessageActivity msg = msgCtl.get();
		assertEquals("东城区", ((TextView) msg.findViewById(R.id.city_tv)).getText().toString());
		msg.findViewById(R.id.msg_area_view).performClick();
		ShadowActivity.IntentForResult revise = shadowOf(msg).getNextStartedActivityForResult();

		final ReviseMsgActivity edit = Robolectric.buildActivity(ReviseMsgActivity.class, revise.intent).setup().get();
		final AdapterView<?> province = (AdapterView<?>) edit.findViewById(R.id.province_spi);
		final AdapterView<?> city = (AdapterView<?>) edit.findViewById(R.id.city_spi);
		province.setSelection(names(province.getAdapter()).indexOf("广东"));
		// The city spinner is refilled asynchronously after the province changes, so the test
		// waits for the 广东 cities before choosing one.
		waitFor(() -> names(city.getAdapter()).equals(GUANGDONG));
		city.setSelection(GUANGDONG.indexOf("深圳"));
		// Index 1 of GUANGDONG is 深圳.
		waitFor(() -> city.getSelectedItemPosition() == 1);
		edit.findViewById(R.id.savebtn).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals(ReviseMsgActivity.OK, shadowOf(edit).getResultCode());
		// user is the live store record, so the saved ids show up in it directly.
		assertEquals("20", user.get("fdProvinceID"));
		assertEquals("2002", user.get("fdCityID"));

		// The user message screen shows the new area after it is paused and resumed.
		msgCtl.pause().resume();
		assertEquals("广东", ((TextView) msg.findViewById(R.id.province_tv)).getText().toString());
		assertEquals("深圳", ((TextView) msg.findViewById(R.id.city_tv)).getText().toString());
	}

	@Test
	public void areaPagerShowsItsOneProvincePageAgainAfterBack() throws Exception {
		// The AreaFragment is replaced with a back-stack entry and then popped, so its view is
		// destroyed and created again. The pager must then still hold exactly one page, with one
		// child, listing all 34 provinces, rather than pages added twice.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentManager fm = host.getSupportFragmentManager();
		fm.beginTransaction().add(android.R.id.content, new AreaFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
		shadowOf(Looper.getMainLooper()).idle();
		fm.popBackStack();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) host.findViewById(R.id.area_pager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, pager.getChildCount());
		assertEquals(34, ((AdapterView<?>) pager.findViewById(R.id.province_list)).getAdapter().getCount());
	}
}
