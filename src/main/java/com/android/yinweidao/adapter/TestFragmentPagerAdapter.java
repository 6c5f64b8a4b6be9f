/*
 * Serves pages from a fragment list the caller supplies and keeps; a null list gives zero pages.
 */
package com.android.yinweidao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.android.yinweidao.ui.fragment.BaseFragment;

import java.util.List;

/**
 * Pages a fixed list of fragments, one page per fragment in list order.
 */
public class TestFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> fragments;

	public TestFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returned as held; FragmentPagerAdapter asks only when it has no fragment for that
		// position yet.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
