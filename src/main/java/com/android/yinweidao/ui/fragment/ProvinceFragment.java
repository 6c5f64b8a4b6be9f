/*
 * Two-level area picker backed by CityDAO. The province list loads when the view is created, and
 * each province click refills the city list with that province's children. The chosen province is
 * kept in a field, because the city click that ends the pick needs both values. The DAO is created
 * in init and its database is closed in onDestroyView.
 */
package com.android.yinweidao.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.yinweidao.R;
import com.android.yinweidao.adapter.AreaAdapter;
import com.android.yinweidao.constant.CityInfo;
import com.android.yinweidao.db.CityDAO;
import com.android.yinweidao.ui.activity.SetAreaActivity;
import com.android.yinweidao.util.Anim;
import com.androidquery.AQuery;

import java.util.ArrayList;

/**
 * 省份列表：选中一个省份后显示它的城市，选中城市后把省份和城市交回所在的 Activity
 * (SetAreaActivity.PROVICE / CITY with SetAreaActivity.RESULT_CODE_OK) and closes it.
 */
public class ProvinceFragment extends BaseFragment {

	private View view;
	private AQuery aQuery;
	private CityDAO dao;
	private AreaAdapter provinceAdapter;
	private AreaAdapter cityAdapter;
	/**
	 * Set by the province click. The city list stays empty until then, so a city click always has
	 * a province here.
	 */
	private CityInfo province;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_province, container, false);
		aQuery = new AQuery(view);
		init();
		return view;
	}

	private void init() {
		dao = new CityDAO(getActivity());
		provinceAdapter = new AreaAdapter(getActivity(), dao.getCitys(CityDAO.CITY_LEVEL_PROVINCE));
		// Empty until a province is picked.
		cityAdapter = new AreaAdapter(getActivity(), new ArrayList<CityInfo>());
		final Anim anim = new Anim(getActivity());

		aQuery.id(R.id.province_list).adapter(provinceAdapter).itemClicked(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				province = (CityInfo) provinceAdapter.getItem(position);
				provinceAdapter.setSelectItem(position);
				// Clears the old city highlight, since the list now holds another province's
				// cities.
				cityAdapter.setSelectItem(AdapterView.INVALID_POSITION);
				cityAdapter.update(dao.getChildCitys(province.getId()));
				// The city list slides in the first time only; later picks refill it in place.
				if (aQuery.id(R.id.city_list_view).getView().getVisibility() != View.VISIBLE) {
					aQuery.id(R.id.city_list_view).visibility(View.VISIBLE).animate(anim.showLeftAction);
				}
			}
		});

		aQuery.id(R.id.city_list).adapter(cityAdapter).itemClicked(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CityInfo city = (CityInfo) cityAdapter.getItem(position);
				cityAdapter.setSelectItem(position);
				Activity act = getActivity();
				if (act == null) {
					// A detached fragment has no activity to return the result to.
					return;
				}
				Intent i = new Intent();
				i.putExtra(SetAreaActivity.PROVICE, province);
				i.putExtra(SetAreaActivity.CITY, city);
				act.setResult(SetAreaActivity.RESULT_CODE_OK, i);
				act.finish();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dao != null) {
			// Closes the database that feeds both lists.
			dao.closeDb();
		}
	}
}
