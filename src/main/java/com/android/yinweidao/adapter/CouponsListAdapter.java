/*
 * Renders CouponsItem entries from the list held by AdapterBase into coupons_list_item rows,
 * showing the value prefixed with the yuan sign, then the name and the date.
 */
package com.android.yinweidao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.CouponsItem;

public class CouponsListAdapter extends AdapterBase<CouponsItem>{

	
	public CouponsListAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.coupons_list_item, null);
		}
		TextView coupons_item_value=(TextView) convertView.findViewById(R.id.coupons_item_value);
		coupons_item_value.setText("￥"+getList().get(position).value);
		TextView coupons_item_des=(TextView) convertView.findViewById(R.id.coupons_item_des);
		coupons_item_des.setText(getList().get(position).name);
		TextView coupons_item_date=(TextView) convertView.findViewById(R.id.coupons_item_date);
		coupons_item_date.setText(getList().get(position).date);
		return convertView;
	}

	@Override
	protected void onReachBottom() {
	}

}
