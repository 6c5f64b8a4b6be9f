/*
 * Hosts a ViewPager whose pages come from pagerItemList through the inner adapter; each view
 * creation fills the list with a single ProvinceFragment. The adapter reads the list live, so its
 * count and pages follow the list's contents.
 */
package com.android.yinweidao.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.yinweidao.R;
import com.androidquery.AQuery;

import java.util.ArrayList;

public class AreaFragment extends BaseFragment {

	private View view;
	private AQuery aQuery;
	private ViewPager mPager;
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	private MyAdapter mAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.view_pager, null);
		aQuery = new AQuery(view);
		mPager=(ViewPager) view.findViewById(R.id.area_pager);
		ProvinceFragment provinceFragment = new ProvinceFragment();
		// onCreateView runs again each time the view is recreated, so the list is emptied first and
		// holds the one ProvinceFragment page.
		pagerItemList.clear();
		pagerItemList.add(provinceFragment);
		// The child fragment manager makes the pages children of this fragment rather than of the
		// activity.
		mAdapter=new MyAdapter(getChildFragmentManager());
		mPager.setAdapter(mAdapter);
		
		return view;
	}

	public class MyAdapter extends FragmentPagerAdapter
	{
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount()
		{
			return pagerItemList.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment;
			// A position past the list falls back to the first page: with one page, position 3
			// returns item 0.
			if(position<pagerItemList.size())
			{
				fragment=pagerItemList.get(position);
			}
			else
			{
				fragment=pagerItemList.get(0);
			}
			return fragment;
		}
	}
}
