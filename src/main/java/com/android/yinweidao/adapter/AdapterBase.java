package com.android.yinweidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter holding its own copy of the rows; subclasses build each row in getExView and are
 * told through onReachBottom when the last row is being shown.
 */
public abstract class AdapterBase<T> extends BaseAdapter {

	protected LayoutInflater inflater;
	private List<T> list = new ArrayList<T>();

	public AdapterBase(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The live list, not a copy: changes made through it show only after notifyDataSetChanged.
	 */
	public List<T> getList() {
		return list;
	}

	/**
	 * Replaces all rows with a copy of data; null empties the list.
	 */
	public void onDataChange(List<T> data) {
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Checked before the row is built, so onReachBottom runs ahead of getExView. With no rows
		// the target is -1, so it never fires.
		if (position == getCount() - 1) {
			onReachBottom();
		}
		return getExView(position, convertView, parent);
	}

	protected abstract View getExView(int position, View convertView, ViewGroup parent);

	/**
	 * Called each time the last row is bound.
	 */
	protected abstract void onReachBottom();
}
