/*
 * Pairs an unscaled width and height with one scale factor; each scaled dimension is the original
 * times scale, e.g. 100 by 50 at 1.5 gives 150 by 75.
 */
package com.android.yinweidao.ui;

public class ScaleSize{

	public float orginalWidth = 0;
	public float orginalHeight = 0;
	/**
	 * 缩放比例
	 */
	public float scale = 1;
	

	public ScaleSize(){
		
	}
	
	public ScaleSize(float orginalWidth,float orginalHeight, float scale){
		this.orginalWidth = orginalWidth;
		this.orginalHeight = orginalHeight;
		this.scale = scale;
	}
	
	public float getScaleWidth(){
		return orginalWidth * scale;
	}
	
	public float getScaleHeight(){
		return orginalHeight * scale;
	}
	
	protected Object clone() throws CloneNotSupportedException {
		return new ScaleSize(orginalWidth,orginalHeight, scale);
	}
	
}
