/*
 * Reuses the order-manager layout to host three fragments in a ViewPager with a bottom bar. Button
 * taps and swipes are kept in sync the same way: taps only set the current item, and
 * onPageSelected applies colour and title through updateView. The title's right-hand text depends
 * on the page, and tapping it opens a ranking screen chosen by the current item. Page 0 opens
 * PopularRankActivity, page 1 opens DeductRankActivity, and page 2 opens nothing.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.yinweidao.R;
import com.android.yinweidao.adapter.TestFragmentPagerAdapter;
import com.android.yinweidao.ui.fragment.BaseFragment;
import com.android.yinweidao.ui.fragment.MyDeductFragment;
import com.android.yinweidao.ui.fragment.MyPopularizeFragment;
import com.android.yinweidao.ui.fragment.WithDrawCashFragment;
import com.android.yinweidao.util.BottomUtil;
import com.android.yinweidao.util.TitleUtil;

import java.util.ArrayList;

/**
 * 推广拿积分/积分排行
 */
public class PopularizeDeductActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	private ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ordermanager);
		mViewPager = (ViewPager) findViewById(R.id.om_viewpager);
		init();
		initViewPager();
	}

	private void init() {
		// Page 0's bar colour and title are applied directly, because the page listener is
		// attached only later in initViewPager.
		updateView(0);
		aQuery.id(R.id.btn_1).clicked(this);
		aQuery.id(R.id.btn_2).clicked(this);
		aQuery.id(R.id.btn_3).clicked(this);
		aQuery.id(R.id.title_right_tv).clicked(this);
	}

	private void initViewPager() {
		// The labels' order matches the order of fragments added below, so button n selects page
		// n-1.
		BottomUtil.setBottom(this, "帮助朋友", "我的积分", "积分兑换");
		mFragments.add(new MyPopularizeFragment());
		mFragments.add(new MyDeductFragment());
		mFragments.add(new WithDrawCashFragment());
		mViewPager.setAdapter(new TestFragmentPagerAdapter(getSupportFragmentManager(), mFragments));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void updateView(int position) {
		switch (position) {
		case 0:
			BottomUtil.setBottomColor(this, 0);
			TitleUtil.setTitle(this, "帮朋友拿优惠券", "帮忙排名");
			break;
		case 1:
			BottomUtil.setBottomColor(this, 1);
			TitleUtil.setTitle(this, "我的积分","积分排名");
			break;
		case 2:
			BottomUtil.setBottomColor(this, 2);
			// Page 2 gets empty right-hand text, matching onClick, which has no branch for that
			// page.
			TitleUtil.setTitle(this, "积分兑换","");
			break;
		default:
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				updateView(0);
				break;
			case 1:
				updateView(1);
				break;
			case 2:
				updateView(2);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.btn_2:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.btn_3:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.title_right_tv:
			// The target screen is chosen from the page showing at tap time, not from the title
			// text.
			if(mViewPager.getCurrentItem()==0){
				startActivity(new Intent(PopularizeDeductActivity.this,PopularRankActivity.class));
			}else if(mViewPager.getCurrentItem()==1){
				startActivity(new Intent(PopularizeDeductActivity.this,DeductRankActivity.class));
			}
			break;
		default:
			break;
		}
	}
}
