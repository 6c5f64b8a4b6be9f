/*
 * Binds design jobs from the caller's own list: only the reference is kept, so getData and remove
 * act on that same list. Each row is inflated once and reused with its AQuery held in the view
 * tag, and the picture height is worked out from the screen width on every bind.
 */
package com.android.yinweidao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.LIJob;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.PhoneUtil;
import com.android.yinweidao.util.StringUtil;
import com.androidquery.AQuery;

import java.util.List;

/**
 * Two-column grid of design jobs, each shown as its picture and name.
 */
public class ProductDesignListAdapter extends BaseAdapter {

	private Context context = null;
	private List<LIJob> data = null;
	private LayoutInflater inflater;

	public ProductDesignListAdapter(Context context, List<LIJob> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	public List<LIJob> getData() {
		return data;
	}

	/**
	 * Removes from the shared list and redraws; position must be inside the list.
	 */
	public void remove(int position) {
		this.data.remove(position);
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
		AQuery aQuery;
		if (null == v) {
			v = inflater.inflate(R.layout.item_placeorder, null);
			aQuery = new AQuery(v);
			v.setTag(aQuery);
		} else {
			aQuery = (AQuery) v.getTag();
		}

		LIJob job = this.data.get(position);
		// Half the screen less 20dp per column, at a 500:333 ratio.
		int width = PhoneUtil.getWidth(context) / 2 - PhoneUtil.dp2px(context, 20);
		// E.g. a 1080 px screen with 20dp taken as 60 px gives width 540 - 60 = 480 and height
		// 480*333/500 = 319 by integer division.
		int height = width * 333 / 500;
		// Only the height is set; it is computed in px and turned into dp before AQuery takes it.
		aQuery.id(R.id.order_img).height(PhoneUtil.px2dp(context, height));
		// Falls back to the URL field when the job has no picture.
		if (!TextUtils.isEmpty(job.getFdPic())) {
			aQuery.id(R.id.order_img).image(StringUtil.getResString(context, R.string.server) + job.getFdPic());
		} else {
			aQuery.id(R.id.order_img).image(StringUtil.getResString(context, R.string.server) + job.getFdURL());
		}
		aQuery.id(R.id.order_name).text(job.getFdName());
		return v;
	}
}
