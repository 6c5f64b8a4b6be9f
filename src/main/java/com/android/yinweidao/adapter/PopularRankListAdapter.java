/*
 * Shows LIPopularRank entries as a ranking using the same item_deductranklist layout and view IDs
 * as the deduct ranking. The first three rows get medal images, and the rest get their rank
 * number. Here the phone is passed through StringUtil.hideString before display. update swaps the
 * held list, and add appends to it in place.
 */
package com.android.yinweidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.LIPopularRank;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.StringUtil;
import com.androidquery.AQuery;

import java.util.List;

public class PopularRankListAdapter extends BaseAdapter {

	private Context context = null;
	private List<LIPopularRank> data = null;
	private LayoutInflater inflater;

	public PopularRankListAdapter(Context context, List<LIPopularRank> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	public void update(List<LIPopularRank> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends to the held list, so a null or unmodifiable list set earlier makes this throw.
	 */
	public void add(List<LIPopularRank> data) {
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

		// Rows 0 to 2 get the rank_1 to rank_3 images with the number hidden; later rows hide the
		// image and print position+1, so row 5 shows "6". Each branch sets both views because rows
		// are recycled.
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
		
		aQuery.id(R.id.deductrank_name).text(this.data.get(position).getFdName());
		// Unlike the deduct ranking, the phone goes through StringUtil.hideString before being
		// shown.
		aQuery.id(R.id.deductrank_phone).text(StringUtil.hideString(this.data.get(position).getFdPhone()));
		
		return v;
	}
}
