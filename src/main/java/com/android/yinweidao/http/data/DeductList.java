/*
 * Parses a paged response of LIDeduct rows. Here data holds the rows, the total and myrwmoney, and
 * the outer getters forward to it. They return null, 0 and 0 when data is missing.
 */
package com.android.yinweidao.http.data;

import com.android.yinweidao.http.IList;

import java.util.List;

public class DeductList extends BaseData implements IList<LIDeduct> {
	
	// 数据信息
	public DeductListData data = null;

	@Override
	public List<LIDeduct> getList() {
		return data == null ? null : data.getList();
	}

	@Override
	public int getTotal() {
		return data == null ? 0 : data.getTotal();
	}
	
	/**
	 * Returns 0 instead of throwing when data is absent.
	 */
	public float getMyrwmoney(){
		return data == null ? 0 : data.getMyrwmoney();
	}
	
	public static class DeductListData implements IList<LIDeduct> {
		
		// 记录信息
		public List<LIDeduct> rows = null;
		
		// 总数
		public int total = 0;
		
		//我的任务金额
		public float myrwmoney = 0;

		@Override
		public List<LIDeduct> getList() {
			return rows;
		}

		@Override
		public int getTotal() {
			return total;
		}
		
		public float getMyrwmoney(){
			return myrwmoney;
		}
	}
}
