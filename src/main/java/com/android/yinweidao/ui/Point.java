/*
 * A mutable pair of float coordinates, set through the constructor.
 */
package com.android.yinweidao.ui;

/**
 * 坐标点
 */
public class Point {

	public float x = 0;
	public float y = 0;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
