/*
 * Holds one page of print orders as an optional data block of rows plus a total, with both levels
 * answering the same list interface.
 */
package com.android.yinweidao.http.data;

import com.android.yinweidao.http.IList;

import java.util.List;

public class PrintOrderList extends BaseData implements IList<LIPrintOrder>{

	public static class PrintOrderListData implements IList<LIPrintOrder>{

		public List<LIPrintOrder> rows = null;
		public int total = 0;
		
		
		@Override
		public List<LIPrintOrder> getList() {
			return rows;
		}

		@Override
		public int getTotal() {
			return total;
		}
		
	}
	public PrintOrderListData data = null;
	
	@Override
	public List<LIPrintOrder> getList() {
		// With no data block this returns null, not an empty list.
		return data==null?null:data.getList();
	}

	@Override
	public int getTotal() {
		return data==null?0:data.getTotal();
	}
	
}
