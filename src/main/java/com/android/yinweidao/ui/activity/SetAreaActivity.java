/*
 * Two-level area picker with a province list and a city list filled from CityDAO. Clicking a
 * province highlights it, reloads the cities under it and slides the city list in if it is hidden.
 * Clicking a city returns both picks as the PROVICE and CITY extras with RESULT_CODE_OK and closes
 * the screen.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.yinweidao.R;
import com.android.yinweidao.adapter.AreaAdapter;
import com.android.yinweidao.constant.CityInfo;
import com.android.yinweidao.db.CityDAO;
import com.android.yinweidao.util.Anim;
import com.android.yinweidao.util.TitleUtil;

import java.util.List;

public class SetAreaActivity extends BaseActivity{
	
	public static final int RESULT_CODE_OK = 1;
	private AreaAdapter provinceAdapter;
	private AreaAdapter cityAdapter;
	private CityDAO dao;
	private CityInfo provice;
	private CityInfo city;
	public static final String PROVICE = "provice";
	public static final String CITY = "city";
	
	/**
	 * Static, so the province query runs once per process and later openings of this screen reuse
	 * the same list.
	 */
	private static List<CityInfo> provinceData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setarea);
		init();
	}
	
	private void init(){
		TitleUtil.setTitle(this, "选择区域");
		dao = new CityDAO(this);
		if (provinceData == null) {
			provinceData = dao.getCitys(CityDAO.CITY_LEVEL_PROVINCE);
		}
		provinceAdapter = new AreaAdapter( this, provinceData);
		// The city adapter starts with every city and is replaced on the first province click.
		cityAdapter = new AreaAdapter(this, dao.getCitys(CityDAO.CITY_LEVEL_CITY));
		final Anim anim = new Anim(this);
		aQuery.id(R.id.proving_list).adapter(provinceAdapter).itemClicked(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				provice = (CityInfo) provinceAdapter.getItem(position);
				provinceAdapter.setSelectItem(position);
				cityAdapter.update(dao.getChildCitys(provice.getId()));
				// The slide-in animation plays only when the city list is not yet visible; later
				// province clicks only swap its contents.
				if(aQuery.id(R.id.city_list_view).getView().getVisibility()!=View.VISIBLE){
					aQuery.id(R.id.city_list_view).visibility(View.VISIBLE).animate(anim.showLeftAction);
				}
			}
		});
		
		aQuery.id(R.id.city_list).adapter(cityAdapter).itemClicked(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // The province comes from the last province click. The caller receives both
				 // CityInfo objects as intent extras.
				 city = (CityInfo) cityAdapter.getItem(position);
				 Intent i = new Intent();
				 i.putExtra(PROVICE, provice);
				 i.putExtra(CITY, city);
				 setResult(RESULT_CODE_OK, i);
				 finish();
				}
			});
	}

}
