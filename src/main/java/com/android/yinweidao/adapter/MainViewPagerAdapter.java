/*
 * Feeds a ViewPager of poster images that keeps paging by reporting a huge count and folding each
 * position onto one of its real views with a modulo. onDataSetChange builds one ImageView per
 * item, loads the image from BASEURL plus fdPic, and tags it with the item. A click opens
 * WebActivity with that item's URL, and touches go to the owning activity. instantiateItem and
 * destroyItem share these few views across many positions.
 */
package com.android.yinweidao.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.yinweidao.R;
import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.http.data.MainTopItem;
import com.android.yinweidao.ui.activity.CelendarMainActivity;
import com.android.yinweidao.ui.activity.WebActivity;
import com.android.yinweidao.ui.widget.indicator.IconPagerAdapter;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class MainViewPagerAdapter extends PagerAdapter implements IconPagerAdapter ,View.OnClickListener{
	
	List<MainTopItem> data;
	List<View> views = new ArrayList<View>();
	CelendarMainActivity context;
	
	public MainViewPagerAdapter(CelendarMainActivity context){
		this.context=context;
	}
	
	@Override
	public int getCount() {
		// Lets the pager keep moving; getRealCount gives the number of actual items.
		return Integer.MAX_VALUE;
	}
	
	public int getRealCount(){
		return data==null?0:data.size();
	}
	
	/**
	 * Builds the views eagerly, one per item in list order, so views.get(i) lines up with
	 * data.get(i).
	 */
	public void onDataSetChange(List<MainTopItem> data){
		this.data=data;
		int size = this.data.size();
		for(int i=0;i<size;i++){
			ImageView imageLayout = new ImageView(context);
			imageLayout.setBackgroundResource(R.drawable.main_pager_item);
			imageLayout.setScaleType(ImageView.ScaleType.FIT_XY);
			AQuery aq = new AQuery(imageLayout);
			if(this.data!=null){
				aq.id(imageLayout).image(Urls.BASEURL+this.data.get(i).fdPic);
			}
			
			imageLayout.setTag(this.data.get(i));
			imageLayout.setOnClickListener(this);
			imageLayout.setOnTouchListener(context);
			views.add(imageLayout);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		// Needs a non-empty list from onDataSetChange first, otherwise the modulo divides by zero.
		// With 3 items, position 7 maps to 7 % 3 = 1, the second view.
		View imageLayout = views.get(position % data.size());
		// The same view can back many positions, so it is only added when not already in this
		// pager; when it is, it is laid out again at this position.
		if(imageLayout.getParent()!=view){
			((ViewPager)view).addView(imageLayout);
		}else{
			imageLayout.requestLayout();
		}
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public int getIconResId(int index) {
		// Every page indicator uses the same selector drawable.
		return R.drawable.index_selector;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A view backs every position that wraps onto it, so it stays while one of those is still
		// within the pager's offscreen limit of the current page.
		ViewPager pager = (ViewPager) container;
		int limit = pager.getOffscreenPageLimit();
		// With current item 10 and limit 1, positions 9 to 11 are checked; with 3 items these fold
		// onto views 0, 2 and 1, so no view is removed.
		for (int i = Math.max(0, pager.getCurrentItem() - limit); i <= pager.getCurrentItem() + limit; i++) {
			if (views.get(i % data.size()) == object) {
				return;
			}
		}
		pager.removeView((View) object);
	}

	@Override
	public void onClick(View v) {
		// Opens the detail page only when the item has a non-empty fdURL, passing the URL and a
		// fixed title as extras.
		MainTopItem item = (MainTopItem) v.getTag();
		if(!TextUtils.isEmpty(item.fdURL)){
			Intent intent = new Intent(context,WebActivity.class);
			intent.putExtra("url_detail", item.fdURL);
			intent.putExtra("webtitle", "海报详情");
			context.startActivity(intent);
		}
	}
}
