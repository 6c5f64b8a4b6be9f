/*
 * Hosts three order-related fragments in a ViewPager with a three-button bottom bar. A button tap
 * only changes the pager's current item, and the page-change listener then recolours the bar and
 * sets the title through updateView, so taps and swipes end up styled the same way. The order of
 * mFragments fixes the page indexes: 0 design work, 1 place order, 2 print orders.
 */
package com.android.yinweidao.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.yinweidao.R;
import com.android.yinweidao.adapter.TestFragmentPagerAdapter;
import com.android.yinweidao.ui.fragment.BaseFragment;
import com.android.yinweidao.ui.fragment.PlaceOrderFragment;
import com.android.yinweidao.ui.fragment.PrintOrderFragment;
import com.android.yinweidao.ui.fragment.ProductDesignFragment;
import com.android.yinweidao.util.BottomUtil;
import com.android.yinweidao.util.TitleUtil;

import java.util.ArrayList;

public class OrderManagerFragmentActivity extends BaseFragmentActivity implements View.OnClickListener  {
	private ViewPager mViewPager;
	private ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
	ProductDesignFragment fProductDesign;// 设计作品
	PlaceOrderFragment fPlaceOrder;// 下单印制
	PrintOrderFragment fPrintOrder;// 印制订单
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ordermanager);
		mViewPager = (ViewPager) findViewById(R.id.om_viewpager);
		// init runs before initViewPager, so the bottom bar labels and page 0 styling exist before
		// the pager and its listener are set up.
		init();
		initViewPager();
	}
	private void init(){
		BottomUtil.setBottom(this, "设计作品", "下单印制", "印制订单");
		// The page listener is attached only after setCurrentItem(0) in initViewPager, so the
		// first page's styling must be applied directly here.
		updateView(0);
		aQuery.id(R.id.btn_1).clicked(this);
		aQuery.id(R.id.btn_2).clicked(this);
		aQuery.id(R.id.btn_3).clicked(this);
	}
	@Override
	protected void onResume() {
		// The three fragment fields are assigned in initViewPager during onCreate, which runs
		// before the first onResume, so they are non-null when refreshed here.
		super.onResume();
		fProductDesign.refresh();
		fPlaceOrder.refresh();
		fPrintOrder.refresh();
	}
	private void initViewPager() {
		fProductDesign = new ProductDesignFragment();
		fPlaceOrder = new PlaceOrderFragment();
		fPrintOrder = new PrintOrderFragment();
		mFragments.add(fProductDesign);
		mFragments.add(fPlaceOrder);
		mFragments.add(fPrintOrder);
		// The adapter takes the list in the order built above, which is the index mapping that
		// updateView and onClick rely on.
		mViewPager.setAdapter(new TestFragmentPagerAdapter(getSupportFragmentManager(), mFragments));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	private void updateView(int position){
		switch (position) {
		case 0:
			BottomUtil.setBottomColor(this, 0);
			TitleUtil.setTitle(this,  getString(R.string.product_design_title));
			break;
		case 1:
			BottomUtil.setBottomColor(this, 1);
			TitleUtil.setTitle(this,  getString(R.string.place_print_title));
			break;
		case 2:
			BottomUtil.setBottomColor(this, 2);
			TitleUtil.setTitle(this,  getString(R.string.print_order));
			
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
			// Only pages 0 to 2 exist; any other position is ignored.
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
		// Buttons only move the pager. The colour and title change follows through onPageSelected.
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
		default:
			break;
		}
	}
}
