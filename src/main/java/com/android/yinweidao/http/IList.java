/*
 * Gives one page of parsed list items and the total count the server reports.
 */
package com.android.yinweidao.http;

import java.util.List;

public interface IList<T> {

	public List<T> getList();
	
	public int getTotal();
}
