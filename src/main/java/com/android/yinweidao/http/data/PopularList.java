/*
 * Parses a paged LIPopular response whose data carries the rows, the total and an extendnums
 * count. Each outer getter forwards to data and falls back to null, 0 or 0 when data is missing.
 */
package com.android.yinweidao.http.data;

import com.android.yinweidao.http.IList;

import java.util.List;

public class PopularList extends BaseData implements IList<LIPopular> {
	
	// 数据信息
	public PopularListData data = null;

	@Override
	public List<LIPopular> getList() {
		return data == null ? null : data.getList();
	}

	@Override
	public int getTotal() {
		return data == null ? 0 : data.getTotal();
	}
	
	public int getExtendnums(){
		return data == null ? 0 : data.getExtendnums();
	}

	public static class PopularListData implements IList<LIPopular> {
		
		// 记录信息
		public List<LIPopular> rows = null;
		
		// 总数
		public int total = 0;
		
		/**
		 * Defaults to 0 when the JSON has no extendnums key.
		 */
		public int extendnums = 0;

		@Override
		public List<LIPopular> getList() {
			return rows;
		}

		@Override
		public int getTotal() {
			return total;
		}
		
		public int getExtendnums(){
			return extendnums;
		}
	}
}
