package com.android.yinweidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.yinweidao.R;
import com.android.yinweidao.constant.CityInfo;
import com.android.yinweidao.util.ListUtil;
import com.androidquery.AQuery;

import java.util.List;

/**
 * Spinner rows naming areas; the same row layout serves the closed spinner and its drop-down.
 */
public class SpinnerAdapter extends BaseAdapter {

	private List<CityInfo> data;
	private LayoutInflater inflater;

	public SpinnerAdapter(Context context, List<CityInfo> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is held as given, so later edits to it show only after update or
	 * notifyDataSetChanged.
	 */
	public void update(List<CityInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ListUtil.getSize(this.data);
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	/**
	 * The area id, so that after update a spinner sees a new row id at the same position and
	 * reports the selection again.
	 */
	@Override
	public long getItemId(int position) {
		return this.data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AQuery aQuery;
		if (convertView == null) {
			// Inflated with no parent, so layout params on the root of spinner_item are not
			// applied.
			convertView = inflater.inflate(R.layout.spinner_item, null);
			aQuery = new AQuery(convertView);
			convertView.setTag(aQuery);
		} else {
			aQuery = (AQuery) convertView.getTag();
		}
		aQuery.id(R.id.tx).text(this.data.get(position).getFdName());
		return convertView;
	}
}
