/*
 * Shows LIDeduct records as numbered rows of amount and creation time. The list is held by
 * reference: update replaces it, add appends to it in place, and both redraw. getCount goes
 * through ListUtil.getSize, while getItem and getView index the list directly.
 */
package com.android.yinweidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.LIDeduct;
import com.android.yinweidao.util.ListUtil;
import com.androidquery.AQuery;

import java.util.List;

public class DeductListAdapter extends BaseAdapter {

	private Context context = null;
	private List<LIDeduct> data = null;
	private LayoutInflater inflater;

	public DeductListAdapter(Context context, List<LIDeduct> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	public void update(List<LIDeduct> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends to the held list itself, so that list must be non-null and modifiable; a null list
	 * makes addAll throw a NullPointerException.
	 */
	public void add(List<LIDeduct> data) {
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
			v = inflater.inflate(R.layout.item_deductlist, null);
			aQuery = new AQuery(v);
			v.setTag(aQuery);
		} else {
			aQuery = (AQuery) v.getTag();
		}

		// Numbers are 1-based: position 0 shows "1", position 9 shows "10".
		aQuery.id(R.id.deduct_num).text((position+1)+"");
		aQuery.id(R.id.deduct_sum).text(this.data.get(position).getFdMoney());
		aQuery.id(R.id.deduct_time).text(this.data.get(position).getFdCreate());
		
		return v;
	}
}
