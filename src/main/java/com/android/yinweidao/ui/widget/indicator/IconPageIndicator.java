package com.android.yinweidao.ui.widget.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.yinweidao.R;

/**
 * 一排图标的页面指示器：每个真实页面一个图标，当前页的图标处于选中状态。
 * The pager's adapter must implement IconPagerAdapter; with a repeating pager the icon for a
 * position is position % getRealCount().
 */
public class IconPageIndicator extends HorizontalScrollView implements PageIndicator {
	private final LinearLayout mIconsLayout;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private Runnable mIconSelector;
	private int mSelectedIndex;

	public IconPageIndicator(Context context) {
		this(context, null);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);

		// The row takes its look from the vpiIconPageIndicatorStyle theme attribute when the
		// theme sets one.
		mIconsLayout = new LinearLayout(context, null, R.attr.vpiIconPageIndicatorStyle);
		mIconsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mIconsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Scrolls the row so the selected icon sits in the middle, once the row has been laid out.
	 */
	private void animateToIcon(final int position) {
		// An index beyond the row gives null, for example while the icons are still being rebuilt.
		final View iconView = mIconsLayout.getChildAt(position);
		if (iconView == null) {
			return;
		}
		// Only the latest scroll request stays pending.
		if (mIconSelector != null) {
			removeCallbacks(mIconSelector);
		}
		mIconSelector = new Runnable() {
			public void run() {
				// For example, an icon at left 300, 40 wide, in a row 200 wide gives 300 - 80 =
				// 220. A negative result for the first icons is clamped by smoothScrollTo.
				final int scrollPos = iconView.getLeft() - (getWidth() - iconView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mIconSelector = null;
			}
		};
		// This is posted rather than run now, since new icons have no position until layout.
		post(mIconSelector);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mIconSelector != null) {
			// Re-post in case we were detached before it ran.
			post(mIconSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mIconSelector != null) {
			removeCallbacks(mIconSelector);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectIcon(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again does not rebuild the icons. Call notifyDataSetChanged after
		// the adapter changes.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// The old pager stops reporting to this indicator.
			mViewPager.setOnPageChangeListener(null);
		}
		PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (!(adapter instanceof IconPagerAdapter)) {
			throw new IllegalStateException("ViewPager adapter must implement IconPagerAdapter.");
		}
		mViewPager = view;
		// The indicator takes the pager's only listener slot and passes every event on to the
		// listener set with setOnPageChangeListener.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	/**
	 * Rebuilds one icon per real page from the adapter and selects the pager's current page.
	 */
	@Override
	public void notifyDataSetChanged() {
		mIconsLayout.removeAllViews();
		if (mViewPager == null) {
			return;
		}
		IconPagerAdapter iconAdapter = (IconPagerAdapter) mViewPager.getAdapter();
		// This uses the real count, not getCount, so a repeating pager still gets one icon per
		// page.
		int count = iconAdapter.getRealCount();
		for (int i = 0; i < count; i++) {
			ImageView view = new ImageView(getContext());
			view.setImageResource(iconAdapter.getIconResId(i));
			mIconsLayout.addView(view);
		}
		// This reset makes the next selectIcon mark the new icons even when the index is
		// unchanged.
		mSelectedIndex = -1;
		selectIcon(mViewPager.getCurrentItem());
		requestLayout();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// The icon is selected directly, since the pager may not report a page change here, for
		// example when the page is already current.
		selectIcon(item);
	}

	/**
	 * Marks the icon of the pager position as selected and all others as not selected.
	 */
	private void selectIcon(int item) {
		int count = mIconsLayout.getChildCount();
		if (count == 0) {
			return;
		}
		// With 5 icons, position 12 gives 2 and position -3 gives -3 + 5 = 2.
		int index = item % count;
		if (index < 0) {
			index += count;
		}
		// The same index again skips both the marking and the scroll.
		if (index == mSelectedIndex) {
			return;
		}
		mSelectedIndex = index;
		for (int i = 0; i < count; i++) {
			View child = mIconsLayout.getChildAt(i);
			boolean isSelected = (i == index);
			child.setSelected(isSelected);
			if (isSelected) {
				animateToIcon(index);
			}
		}
	}
}
