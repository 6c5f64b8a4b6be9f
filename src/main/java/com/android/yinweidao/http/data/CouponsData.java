/*
 * Coupon page: the total, held as a string, plus the rows; toString prints both.
 */
package com.android.yinweidao.http.data;

import java.util.List;

public class CouponsData {


		public String total;
		
		public List<CouponsItem> rows;

		@Override
		public String toString() {
			return "CouponsData [total=" + total + ", rows=" + rows + "]";
		}
		
		
}
