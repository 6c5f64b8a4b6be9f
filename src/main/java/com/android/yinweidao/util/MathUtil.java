package com.android.yinweidao.util;

/** 
 * 数学函数
 */
public class MathUtil {

	/**
	 * 保留到小数点后多少位
	 * @param f
	 * @param accuracy
	 * @return
	 */
	public static float round(float f, int accuracy) { 
		return (float) round((double) f, accuracy);
	}

	/**
	 * 保留到小数点后多少位
	 * 如保留两位: 23.456 --> 23.46
	 * @param d
	 * @param accuracy
	 * @return
	 */
	public static double round(double d, int accuracy) { 
		// With accuracy 2, 23.456 becomes 2345.6, rounds to 2346, and divides back to 23.46;
		// negative accuracy rounds to tens.
		double pow = Math.pow(10d, accuracy);
		return Math.round(d * pow) / pow;
	}
}
