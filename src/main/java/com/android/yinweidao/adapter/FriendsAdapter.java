package com.android.yinweidao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.ProductDetail;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the friends who worked on a product: one row per user among the product's pages, in the
 * order their first page appears.
 */
public class FriendsAdapter extends BaseAdapter {

	private Context context = null;
	private List<ProductDetail> data = null;
	private List<ProductDetail> friends = new ArrayList<ProductDetail>();
	private LayoutInflater inflater;

	public FriendsAdapter(Context context, List<ProductDetail> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		// The constructor does not go through notifyDataSetChanged, so the rows are built here
		// once.
		collectFriends();
	}

	public void update(List<ProductDetail> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	/**
	 * The rows are rebuilt from the held list on every change, so pages added to that list show
	 * up once this is called.
	 */
	@Override
	public void notifyDataSetChanged() {
		collectFriends();
		super.notifyDataSetChanged();
	}

	/**
	 * Keeps the first page of each user; pages are told apart by user id, or by login when the
	 * id is missing.
	 */
	private void collectFriends() {
		friends.clear();
		if (data == null) {
			return;
		}
		List<String> keys = new ArrayList<String>();
		for (ProductDetail detail : data) {
			String key = !TextUtils.isEmpty(detail.getFdUserID()) ? detail.getFdUserID() : detail.getFdLogin();
			// Pages with neither id nor login all share the key "", so they fold into a single
			// row.
			if (key == null) {
				key = "";
			}
			// The first page with a key wins. For example, pages by users A, B, A give two rows, A
			// then B.
			if (!keys.contains(key)) {
				keys.add(key);
				friends.add(detail);
			}
		}
	}

	public int getCount() {
		return friends.size();
	}

	public Object getItem(int position) {
		return friends.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		AQuery aQuery;
		if (null == v) {
			v = inflater.inflate(R.layout.item_friend, null);
			aQuery = new AQuery(v);
			v.setTag(aQuery);
		} else {
			aQuery = (AQuery) v.getTag();
		}
		// The row shows the login even when it was keyed by user id.
		aQuery.id(R.id.phone).text(friends.get(position).getFdLogin());
		return v;
	}
}
