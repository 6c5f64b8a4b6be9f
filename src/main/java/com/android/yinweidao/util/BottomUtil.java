/*
 * Sets the labels and the selected look of three bottom buttons, found by fixed ids in an
 * Activity's views. The Context is cast to Activity, so passing any other Context throws
 * ClassCastException. The current AQuery is bound to that Activity, so the ids must be present in
 * its content.
 */
package com.android.yinweidao.util;

import android.app.Activity;
import android.content.Context;

import com.android.yinweidao.R;
import com.androidquery.AQuery;

public class BottomUtil {
	public static void setBottom(Context context, String btn_1, String btn_2, String btn_3){
		AQuery aQuery=new AQuery((Activity)context);
		aQuery.id(R.id.btn_1).text(btn_1);
		aQuery.id(R.id.btn_2).text(btn_2);
		aQuery.id(R.id.btn_3).text(btn_3);
	}
	
	/**
	 * 设置底部选择颜色
	 * @param position 选中的位置, 0 到 2
	 */
	public static void setBottomColor(Context context, int position){
		AQuery aQuery=new AQuery((Activity)context);
		// Each case gives the chosen slot the button_select_style background with white text and
		// gives the other two buttonstyle with black text; for example, 1 marks btn_2. Any other
		// position changes nothing.
		switch (position) {
		case 0:
			aQuery.id(R.id.bottom_view_1).background(R.drawable.button_select_style);
			aQuery.id(R.id.btn_1).textColor(context.getResources().getColor(R.color.white));
			
			aQuery.id(R.id.bottom_view_2).background(R.drawable.buttonstyle);
			aQuery.id(R.id.btn_2).textColor(context.getResources().getColor(R.color.black));
			
			aQuery.id(R.id.bottom_view_3).background(R.drawable.buttonstyle);
			aQuery.id(R.id.btn_3).textColor(context.getResources().getColor(R.color.black));
			break;

		case 1:
			aQuery.id(R.id.bottom_view_1).background(R.drawable.buttonstyle);
			aQuery.id(R.id.btn_1).textColor(context.getResources().getColor(R.color.black));
			
			aQuery.id(R.id.bottom_view_2).background(R.drawable.button_select_style);
			aQuery.id(R.id.btn_2).textColor(context.getResources().getColor(R.color.white));
			
			aQuery.id(R.id.bottom_view_3).background(R.drawable.buttonstyle);
			aQuery.id(R.id.btn_3).textColor(context.getResources().getColor(R.color.black));
			break;
		case 2:
			aQuery.id(R.id.bottom_view_1).background(R.drawable.buttonstyle);
			aQuery.id(R.id.btn_1).textColor(context.getResources().getColor(R.color.black));
			
			aQuery.id(R.id.bottom_view_2).background(R.drawable.buttonstyle);
			aQuery.id(R.id.btn_2).textColor(context.getResources().getColor(R.color.black));
			
			aQuery.id(R.id.bottom_view_3).background(R.drawable.button_select_style);
			aQuery.id(R.id.btn_3).textColor(context.getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}
}
