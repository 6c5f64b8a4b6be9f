package com.android.yinweidao.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class ImprovedViewPager extends ViewPager {

	private boolean scrollable = true;

	public ImprovedViewPager(Context context) {
		super(context);
	}

	public ImprovedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		// This can be switched at any time and takes effect from the next touch event.
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When swiping is off the touch goes on to the page's own views.
		if (!scrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			// The touch is not consumed, so it goes on to the parent. setCurrentItem still changes
			// pages.
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
