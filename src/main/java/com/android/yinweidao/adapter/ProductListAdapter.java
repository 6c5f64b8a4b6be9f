/*
 * Binds the pages of one product from a list the caller keeps owning, since only its reference is
 * stored. Each row is inflated once and reused with its AQuery held in the view tag. Every bind
 * sizes the picture from the screen width and loads it from the server address joined with the
 * page's picture path.
 */
package com.android.yinweidao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.ProductDetail;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.PhoneUtil;
import com.android.yinweidao.util.StringUtil;
import com.androidquery.AQuery;

import java.util.List;

/**
 * The pages of one product, each shown as its picture with the page name under it.
 */
public class ProductListAdapter extends BaseAdapter {

	private Context context = null;
	private List<ProductDetail> data = null;
	private LayoutInflater inflater;

	public ProductListAdapter(Context context, List<ProductDetail> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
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
			v = inflater.inflate(R.layout.item_product, null);
			aQuery = new AQuery(v);
			v.setTag(aQuery);
		} else {
			aQuery = (AQuery) v.getTag();
		}

		ProductDetail detail = this.data.get(position);
		// Same size as the header picture: screen width in dp less 40, kept at 500:333.
		int width = PhoneUtil.px2dp(context, PhoneUtil.getWidth(context)) - 40;
		// E.g. a 360 dp screen gives width 320 and height 320*333/500 = 213 by integer division.
		int height = width * 333 / 500;
		aQuery.id(R.id.img).width(width).height(height);
		if (!TextUtils.isEmpty(detail.getFdPic())) {
			aQuery.id(R.id.img).image(StringUtil.getResString(context, R.string.server) + detail.getFdPic());
		} else {
			// A page with no picture gets the default photo, so a reused row does not keep another
			// page's picture.
			aQuery.id(R.id.img).image(R.drawable.ic_default_calendar_photo);
		}
		aQuery.id(R.id.tv_title).text(detail.getFdName());
		return v;
	}
}
