/*
 * Parses a calendar task list response whose data object holds the rows and the total. The outer
 * getters forward to data and fall back to null and 0 when it is absent.
 */
package com.android.yinweidao.http.data;

import com.android.yinweidao.http.IList;

import java.util.List;

public class CalendarTaskList extends BaseData implements IList<LICalendarTask> {

	public static class CalendarTaskListData implements IList<LICalendarTask> {

		public int total;

		public List<LICalendarTask> data;

		@Override
		public List<LICalendarTask> getList() {
			return data;
		}

		@Override
		public int getTotal() {
			return total;
		}

	};

	public CalendarTaskListData data;

	@Override
	public List<LICalendarTask> getList() {
		return data == null ? null : data.getList();
	}

	@Override
	public int getTotal() {
		return data == null ? 0 : data.getTotal();
	}
};
