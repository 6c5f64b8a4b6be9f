/*
 * Wraps a GridView. The adapter and the item click listener can be set before or after the view
 * exists: each setter stores its value and applies it to the grid when there is one, and
 * onCreateView applies the stored values.
 */
package com.android.yinweidao.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.android.yinweidao.R;

public class CustomGallery extends BaseFragment {

	private GridView list = null;
	private BaseAdapter mAdapter = null;
	private AdapterView.OnItemClickListener lItem = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View contentView = View.inflate(getActivity(), R.layout.custom_gallery, null);
    	list = (GridView)contentView.findViewById(R.id.gv_gallery);
    	// Applies values stored earlier; if none were set, both are null and the grid has no items
    	// and no click listener.
    	list.setAdapter(mAdapter);
    	list.setOnItemClickListener(lItem);
    	
    	return contentView;
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		if (list != null) {
			list.setAdapter(mAdapter);
		}
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		lItem = l;
		if (list != null) {
			list.setOnItemClickListener(lItem);
		}
	}
}
