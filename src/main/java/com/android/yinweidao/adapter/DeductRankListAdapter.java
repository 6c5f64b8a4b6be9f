/*
 * Lists LIDeductRank entries as a ranking with name and phone. The first three rows get medal
 * images, and later rows get a printed rank number. As in the other list adapters, update swaps
 * the held list, add appends to it in place, and each redraws.
 */
package com.android.yinweidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.LIDeductRank;
import com.android.yinweidao.util.ListUtil;
import com.androidquery.AQuery;

import java.util.List;

public class DeductRankListAdapter extends BaseAdapter {

	private Context context = null;
	private List<LIDeductRank> data = null;
	private LayoutInflater inflater;

	public DeductRankListAdapter(Context context, List<LIDeductRank> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	public void update(List<LIDeductRank> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	/**
	 * Mutates the held list, so a null or unmodifiable list passed earlier makes this throw.
	 */
	public void add(List<LIDeductRank> data) {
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
			v = inflater.inflate(R.layout.item_deductranklist, null);
			aQuery = new AQuery(v);
			v.setTag(aQuery);
		} else {
			aQuery = (AQuery) v.getTag();
		}

		// Positions 0, 1 and 2 show rank_1 to rank_3 and hide the number. From position 3 on, the
		// image is hidden and the 1-based rank is shown, so position 3 shows "4". Each branch sets
		// both views because a recycled row keeps whatever its previous position left visible.
		if(position == 0) {
			aQuery.id(R.id.rank_img).visibility(View.VISIBLE).image(context.getResources().getDrawable(R.drawable.rank_1));
			aQuery.id(R.id.deductrank_num).visibility(View.GONE);
		} else if(position == 1){
			aQuery.id(R.id.rank_img).visibility(View.VISIBLE).image(context.getResources().getDrawable(R.drawable.rank_2));
			aQuery.id(R.id.deductrank_num).visibility(View.GONE);
		} else if(position == 2){
			aQuery.id(R.id.rank_img).visibility(View.VISIBLE).image(context.getResources().getDrawable(R.drawable.rank_3));
			aQuery.id(R.id.deductrank_num).visibility(View.GONE);
		} else {
			aQuery.id(R.id.rank_img).visibility(View.GONE);
			aQuery.id(R.id.deductrank_num).visibility(View.VISIBLE).text((position+1)+"");
		}
		
		// The name and phone are shown as received, with no masking.
		aQuery.id(R.id.deductrank_name).text(this.data.get(position).getFdName());
		aQuery.id(R.id.deductrank_phone).text(this.data.get(position).getFdPhone());
		
		return v;
	}
}
