package com.android.yinweidao.util;

import java.util.Collection;
import java.util.List;

/**
 * 列表工具
 */
public class ListUtil {

	/**
	 * 0 for null.
	 */
	public static int getSize(Collection<?> list) {
		return list == null ? 0 : list.size();
	}

	/**
	 * Index of the first element equal to value (null matches null); -1 when absent or the list
	 * is null.
	 */
	public static int valueIndexOf(List<?> list, Object value) {
		if (list == null) {
			return -1;
		}
		// The scan is linear, and with duplicates the first index wins.
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			// value's own equals decides the match.
			if (value == null ? o == null : value.equals(o)) {
				return i;
			}
		}
		return -1;
	}
}
