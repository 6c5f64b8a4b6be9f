/*
 * Parses a paged LIJob response in which data holds the rows and the total. The outer getList and
 * getTotal forward to data and yield null and 0 when it is missing. The rows list stays null until
 * Gson fills it.
 */
package com.android.yinweidao.http.data;

import com.android.yinweidao.http.IList;

import java.util.List;

public class JobList extends BaseData implements IList<LIJob> {
	
	/** 数据信息  */
	public JobListData data = null;

	@Override
	public List<LIJob> getList() {
		return data == null ? null : data.getList();
	}

	@Override
	public int getTotal() {
		return data == null ? 0 : data.getTotal();
	}
	
	public static class JobListData implements IList<LIJob> {
		
		/** 记录信息 */
		public List<LIJob> rows = null;
		
		/** 总数 */
		public int total = 0;

		@Override
		public List<LIJob> getList() {
			return rows;
		}

		@Override
		public int getTotal() {
			return total;
		}
	}
}
