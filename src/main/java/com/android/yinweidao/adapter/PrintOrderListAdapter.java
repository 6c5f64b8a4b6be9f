/*
 * Shows LIPrintOrder records as rows of code, template names and status. The status text comes
 * from StringUtil.getStatusValue, and its colour comes from getTextColor. The list is held by
 * reference: update replaces it and add appends to it in place, and each redraws.
 */
package com.android.yinweidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.LIPrintOrder;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.StringUtil;
import com.androidquery.AQuery;

import java.util.List;

public class PrintOrderListAdapter extends BaseAdapter {

	private Context context = null;
	private List<LIPrintOrder> data = null;
	private LayoutInflater inflater;

	public PrintOrderListAdapter(Context context, List<LIPrintOrder> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	public void update(List<LIPrintOrder> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends to the held list in place, so it must be non-null and modifiable.
	 */
	public void add(List<LIPrintOrder> data) {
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
			v = inflater.inflate(R.layout.item_printorder, null);
			aQuery = new AQuery(v);
			v.setTag(aQuery);
		} else {
			aQuery = (AQuery) v.getTag();
		}

		aQuery.id(R.id.po_fdCode).text(this.data.get(position).getFdCode());
		aQuery.id(R.id.po_name).text(this.data.get(position).getTempnames());
		// The same status string feeds both the label and its colour.
		aQuery.id(R.id.po_status).text(StringUtil.getStatusValue(this.data.get(position).getFdStatus())).textColor(getTextColor(this.data.get(position).getFdStatus()));
		
		return v;
	}
	
	/**
	 * Matches exact strings: "2" is orange, "4" gray, "9" green and "10" blue. Null or any other
	 * value, such as "02", stays black. The chosen resource id is then resolved to a colour int.
	 */
	private int getTextColor(String status) {
		int resId = R.color.black;
		if(status!=null){
			if (status.equals("2")) {
				resId = R.color.status_orange;
			} else if(status.equals("4")) {
				resId = R.color.status_gray;
			} else if(status.equals("9")) {
				resId =R.color.status_green;
			} else if(status.equals("10")) {
				resId =R.color.status_blue;
			} else {
				resId = R.color.black;
			}
		}
		
		return context.getResources().getColor(resId);
	}
}
