/*
 * Holds one page of templates as an optional data block of rows plus a total, and the outer object
 * forwards both list calls to that block.
 */
package com.android.yinweidao.http.data;

import com.android.yinweidao.http.IList;

import java.util.List;

public class TemplateList extends BaseData implements IList<LITemplate>{

	public static class TemplateListData implements IList<LITemplate>{

		public List<LITemplate> rows = null;
		public int total = 0;
		
		
		@Override
		public List<LITemplate> getList() {
			return rows;
		}

		@Override
		public int getTotal() {
			return total;
		}
		
	}
	public TemplateListData data = null;
	
	@Override
	public List<LITemplate> getList() {
		return data==null?null:data.getList();
	}

	@Override
	public int getTotal() {
		// A missing data block reports a total of 0.
		return data==null?0:data.getTotal();
	}
	
}
