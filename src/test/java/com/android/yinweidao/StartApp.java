package com.android.yinweidao;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.yinweidao.http.data.MainTopItem;
import com.android.yinweidao.ui.activity.CelendarMainActivity;

import org.junit.Test;

/**
 * The start example (README): with the API stand-in running, launches FirstActivity, follows it to
 * the main screen and prints what the screen shows and the banners that the server served.
 */
public class StartApp extends AppTestBase {

	@Test
	public void run() throws Exception {
		CelendarMainActivity main = StartTest.start();
		StringBuilder out = new StringBuilder("\n=== " + main.getClass().getSimpleName() + " shows:\n");
		texts(main.getWindow().getDecorView(), out);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// Lists only the pages the pager holds as children, which can be fewer than the banners
		// served.
		for (int i = 0; i < pager.getChildCount(); i++) {
			MainTopItem item = (MainTopItem) pager.getChildAt(i).getTag();
			out.append("  banner: ").append(item.fdName).append(" (").append(item.fdPic).append(")\n");
		}
		System.out.println(out);
	}

	private static void texts(View view, StringBuilder out) {
		// Hidden views and all their children are left out of the printout.
		if (!view.isShown())
			return;
		// Empty TextViews are skipped, so the printout shows only visible text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  [").append(((TextView) view).getText()).append("]\n");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
