/*
 * Parses a paged LIDeductRank response whose data holds the rows, the total and a myrank string.
 * The outer getters forward to data and give null, 0 or an empty string when it is absent.
 */
package com.android.yinweidao.http.data;

import com.android.yinweidao.http.IList;

import java.util.List;

public class DeductRankList extends BaseData implements IList<LIDeductRank>{

	public LIDeductRankListData data = null;

	@Override
	public List<LIDeductRank> getList() {
		return data == null ? null : data.getList();
	}

	@Override
	public int getTotal() {
		return data == null ? 0 : data.getTotal();
	}
	
	public String getMyrank(){
		return data == null ? "" : data.getMyrank();
	}

	public static class LIDeductRankListData implements IList<LIDeductRank> {

		// 记录信息
		public List<LIDeductRank> rows = null;

		// 总数
		public int total = 0;
		
		/**
		 * Stays null when the JSON has no myrank, so getMyrank can still return null.
		 */
		public String myrank;

		@Override
		public List<LIDeductRank> getList() {
			return rows;
		}

		@Override
		public int getTotal() {
			return total;
		}
		
		public String getMyrank(){
			return myrank;
		}
	}
}
