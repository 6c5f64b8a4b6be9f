/*
 * Shows LIPopular records as numbered rows with the login and creation time. The list is held by
 * reference: update replaces it and add appends to it in place, each followed by a redraw.
 * getCount uses ListUtil.getSize, while getItem and getView index the list directly.
 */
package com.android.yinweidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.LIPopular;
import com.android.yinweidao.util.ListUtil;
import com.androidquery.AQuery;

import java.util.List;

public class PopularListAdapter extends BaseAdapter {

	private Context context = null;
	private List<LIPopular> data = null;
	private LayoutInflater inflater;

	public PopularListAdapter(Context context, List<LIPopular> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	public void update(List<LIPopular> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	/**
	 * Changes the held list itself, so it must be non-null and modifiable or addAll throws.
	 */
	public void add(List<LIPopular> data) {
		this.data.addAll(data);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return ListUtil.getSize(this.data);
	}

	public Object getItem(int position) {
		return this.data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		// recycle the view
		AQuery aQuery;
		if (null == v) {
			v = inflater.inflate(R.layout.item_popularlist, null);
			aQuery = new AQuery(v);
			v.setTag(aQuery);
		} else {
			aQuery = (AQuery) v.getTag();
		}

		// Ranks shown are 1-based, so position 0 reads "1".
		aQuery.id(R.id.popular_num).text((position+1)+"");
		// The phone column is filled from the login field.
		aQuery.id(R.id.popular_phone).text(this.data.get(position).getFdLogin());
		aQuery.id(R.id.popular_time).text(this.data.get(position).getFdCreate());
		
		return v;
	}
}
