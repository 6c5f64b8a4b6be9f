/*
 * Keeps an unscaled rectangle plus a translation and a scale, and derives the on-screen rectangle
 * as (translation + edge) × scale. The translation is stored in unscaled units, so the two
 * translate methods differ only in whether they divide by scale first.
 */
package com.android.yinweidao.ui;

public class ScalePosition{

	
	/**
	 * 仅以Point为坐标
	 */
	public float left = 0;
	public float top = 0;
	/**
	 * 仅以Point为坐标
	 */
	public float right = 0;
	public float bottom = 0;
	
	/**
	 * 位移坐标，该坐标以Point为坐标且等比例缩放后的坐标
	 */
	public float deltaX = 0;
	public float deltaY = 0;
	
	
	/**
	 * 缩放比例
	 */
	public float scale = 1;
	
	public ScalePosition(){
		
	}
	
	public ScalePosition(float left, float top, float right, float bottom,float scale){
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.scale = scale;
	}
	
	public ScalePosition(Point leftPoint,float width, float height,float scale){
		this(leftPoint.x,leftPoint.y,leftPoint.x+width,leftPoint.y+height,scale);
	}
	
	public float getScaleTranslateX(){
		return deltaX * scale;
	}
	
	public float getScaleTranslateY(){
		return deltaY * scale;
	}
	
	/**
	 * 获取当前位置的左坐标
	 */
	public float getScaleLeft(){
		
		// Example: left 10, deltaX 5 and scale 2 give 5×2 + 10×2 = 30.
		return getScaleTranslateX()+left*scale;
	}
	
	/**
	 * 获取当前位置的上坐标
	 */
	public float getScaleTop(){
		return getScaleTranslateY()+top*scale;
	}
	
	/**
	 * 获取当前位置的右坐标
	 */
	public float getScaleRight(){
		return getScaleTranslateX()+right*scale;
	}
	
	/**
	 * 获取当前位置的下坐标
	 */
	public float getScaleBottom(){
		return getScaleTranslateY()+bottom*scale;
	}
	
	/**
	 * 获取未缩放时的宽
	 */
	public float getOrginalWidth(){
		return right - left;
	}
	
	/**
	 * 获取未缩放时的高
	 */
	public float getOrginalHeight(){
		return bottom - top;
	}
	
	/**
	 * 获取缩放后的宽
	 */
	public float getScaleWidth(){
		// The shift cancels, so this equals (right - left) × scale.
		return getScaleRight() - getScaleLeft();
	}
	
	/**
	 * 获取缩放后的高
	 */
	public float getScaleHeight(){
		return getScaleBottom() - getScaleTop();
	}
	
	public ScalePosition getScalePosition(){
		// The snapshot bakes the scale and shift into its edges, so it carries scale 1 and zero
		// translation.
		return new ScalePosition(getScaleLeft(),getScaleTop(),getScaleRight(),getScaleBottom(),1);
	}
	
	public Point getCenter(){
		// The centre uses the unscaled edges and ignores both translation and scale.
		return new Point((left+right)/2,(top+bottom)/2);
	}
	
	/**
	 * 通过设置位移
	 */
	public void translate(float distX,float distY){
		this.deltaX = distX;
		this.deltaY = distY;
	}
	
	/**
	 * 通过设置位移
	 */
	public void translateScaledDistance(float distX,float distY){
		// Screen distances are divided by scale before they are stored, e.g. 40 at scale 2 stores
		// 20, which getScaleTranslateX turns back into 40.
		this.deltaX = distX/scale;
		this.deltaY = distY/scale;
	}
	
	protected Object clone() throws CloneNotSupportedException {
		return new ScalePosition(left,top,right,bottom, scale);
	}
}
