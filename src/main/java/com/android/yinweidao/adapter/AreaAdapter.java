/*
 * Binds a list of CityInfo rows to area_item views, showing each row's name and marking the row at
 * selectPos. Callers swap the list with update and move the mark with setSelectItem, and both
 * trigger a redraw. getView reads the current list and selectPos each time a row is drawn.
 */
package com.android.yinweidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.yinweidao.R;
import com.android.yinweidao.constant.CityInfo;
import com.androidquery.AQuery;

import java.util.List;

/**
 * List adapter for area rows; at most one row, the one at selectPos, is shown highlighted.
 * AdapterView.INVALID_POSITION (-1) means none.
 */
public class AreaAdapter extends BaseAdapter{

	private Context mContext;
	private List<CityInfo> areaList;
	private LayoutInflater inflater;
	private int selectPos = AdapterView.INVALID_POSITION;
	
	public AreaAdapter(Context mContext, List<CityInfo> areaList){
		this.mContext = mContext;
		this.areaList = areaList;
		this.inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Keeps the given list by reference instead of copying it, so later changes the caller makes
	 * to that list show on the next redraw.
	 */
	public void update(List<CityInfo> data) {
		this.areaList = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Any int is accepted; a value outside 0..getCount()-1 highlights nothing, because no drawn
	 * position can match it.
	 */
	public void setSelectItem(int selectItem) {
		this.selectPos = selectItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AQuery aQuery;
		// The AQuery wrapper is stored as the view's tag, so a recycled row reuses it instead of
		// building a new one.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.area_item, null);
			aQuery = new AQuery(convertView);
			convertView.setTag(aQuery);
		} else {
			aQuery = (AQuery) convertView.getTag();
		}
		aQuery.id(R.id.area_name).text(areaList.get(position).getFdName());
		
		// Both branches set the icon visibility and the background, so a recycled row that was
		// once selected loses its mark.
		if(position == selectPos) {
			aQuery.id(R.id.area_img).visibility(View.VISIBLE);
			aQuery.id(R.id.area_view).backgroundColor(mContext.getResources().getColor(R.color.green_item));
		} else {
			aQuery.id(R.id.area_img).visibility(View.INVISIBLE);
			aQuery.id(R.id.area_view).backgroundColor(mContext.getResources().getColor(R.color.none));
		}
		
		return convertView;
	}

}
