/*
 * Holds one page of withdrawal details as an optional data block of rows and a total, and the
 * outer object forwards both interface calls to it.
 */
package com.android.yinweidao.http.data;

import com.android.yinweidao.http.IList;

import java.util.List;

public class WithDrawDetailList extends BaseData implements IList<LIWithDrawDetail>{

	public static class WithDrawDetailListData implements IList<LIWithDrawDetail>{

		public List<LIWithDrawDetail> rows = null;
		public int total = 0;
		
		
		@Override
		public List<LIWithDrawDetail> getList() {
			return rows;
		}

		@Override
		public int getTotal() {
			return total;
		}
		
	}
	public WithDrawDetailListData data = null;
	
	@Override
	public List<LIWithDrawDetail> getList() {
		// Returns null, not an empty list, when no data block was set.
		return data==null?null:data.getList();
	}

	@Override
	public int getTotal() {
		return data==null?0:data.getTotal();
	}
	
}
