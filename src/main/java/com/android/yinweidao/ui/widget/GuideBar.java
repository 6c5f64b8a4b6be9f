/*
 * Inflates a title bar from a layout chosen by resource ids, keeps its left, right and center
 * child views, and changes their text, background, click listener and visibility through one
 * AQuery bound to this view. The ids come either from XML attributes, wrapped in an anonymous
 * GuideBarLayoutCreator, or from a creator passed in code. Every constructor calls init, which
 * sets aq and the three cached views, so no setter can run before the bar is built.
 */
package com.android.yinweidao.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.yinweidao.R;
import com.androidquery.AQuery;

/**
 * GuideBar导航条的封装, 外部只需要定制xml文件即可, 本类只负责动态加载xml
 */

public class GuideBar extends RelativeLayout {
	/**
	 * Supplies the layout to inflate and the ids of the three child views to find inside it.
	 */
	public interface GuideBarLayoutCreator {
		// 把xml的布局id提出来
		public int getLayout();
		public int getLeftView();
		public int getRightView();
		public int getCenterView();
	}

	private GuideBarLayoutCreator mLayoutCreator = null;
	private AQuery aq = null;
	// 用来缓存各个部件的view
	private View leftView = null;
	private View rightView = null;
	private View centerView = null;

	public GuideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The attributes are read into a creator first, so the XML and code constructors share the
		// same init path.
		mLayoutCreator = getLayoutCreator(context, attrs);
		init(context, attrs, mLayoutCreator);
	}

	public GuideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mLayoutCreator = getLayoutCreator(context, attrs);
		init(context, attrs, mLayoutCreator);
	}

	/**
	 * Builds the bar from code; attrs is passed as null, which init does not use.
	 */
	public GuideBar(Context context, GuideBarLayoutCreator layoutCreator) {
		super(context);
		
		mLayoutCreator = layoutCreator;
		init(context, null, mLayoutCreator);
	}

	private GuideBarLayoutCreator getLayoutCreator(Context context, AttributeSet attrs) {
		// An attribute that is absent yields 0 from getResourceId, so the matching id in the
		// creator is 0.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GuideBar);
		final int layout = ta.getResourceId(R.styleable.GuideBar_guide_bar_layout, 0);
		final int leftView = ta.getResourceId(R.styleable.GuideBar_guide_bar_leftView, 0);
		final int rightView = ta.getResourceId(R.styleable.GuideBar_guide_bar_rightView, 0);
		final int centerView = ta.getResourceId(R.styleable.GuideBar_guide_bar_centerView, 0);
		// The ids are copied into final locals before recycling, and the anonymous creator reads
		// those copies, so it stays valid after the TypedArray is released.
		ta.recycle();

		return new GuideBarLayoutCreator() {
			@Override
			public int getRightView() {
				return rightView;
			}
			
			@Override
			public int getLeftView() {
				return leftView;
			}
			
			@Override
			public int getLayout() {
				return layout;
			}

			@Override
			public int getCenterView() {
				return centerView;
			}
		};
	}

	private void init(Context context, AttributeSet attrs, GuideBarLayoutCreator layoutCreator) {
		// Passing this as root attaches the inflated children directly under the GuideBar, where
		// the findViewById calls below can reach them.
		inflate(context, layoutCreator.getLayout(), this);
		aq = new AQuery(this);

		// Each lookup searches only this bar's own view tree, so the ids must belong to the layout
		// inflated above.
		leftView = findViewById(layoutCreator.getLeftView());
		rightView = findViewById(layoutCreator.getRightView());
		centerView = findViewById(layoutCreator.getCenterView());
	}
	
	public void setLeftText(String text) {
		aq.id(leftView).text(text);
	}

	public void setRightText(String text) {
		aq.id(rightView).text(text);
	}

	public void setCenterText(String text) {
		aq.id(centerView).text(text);
	}

	public void setLeftText(int text) {
		aq.id(leftView).text(text);
	}

	public void setRightText(int text) {
		aq.id(rightView).text(text);
	}

	public void setCenterText(int text) {
		aq.id(centerView).text(text);
	}

	public void setLeftIcon(int res) {
		aq.id(leftView).background(res);
	}

	public void setRightIcon(int res) {
		aq.id(rightView).background(res);
	}

	public void setCenterIcon(int res) {
		aq.id(centerView).background(res);
	}

	public void setOnLeftViewClickListener(OnClickListener l) {
		aq.id(leftView).clicked(l);
	}

	public void setOnRightViewClickListener(OnClickListener l) {
		aq.id(rightView).clicked(l);
	}

	public void setOnCenterViewClickListener(OnClickListener l) {
		aq.id(centerView).clicked(l);
	}

	public void setLeftViewVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the hidden view's space, so the other parts of the bar
		// stay where they are.
		aq.id(leftView).visibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setRightViewVisible(boolean visible) {
		aq.id(rightView).visibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setCenterViewVisible(boolean visible) {
		aq.id(centerView).visibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
