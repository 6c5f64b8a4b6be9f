package com.android.yinweidao.ui.fragment;

import android.graphics.drawable.Drawable;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * {@link ListView}的包装片段.
 */
public class FragmentPullToRefreshListView extends FragmentPullToRefreshAdapterViewBase<ListView> {
    private Drawable divider = null;
    private int height = 0;
    /**
     * Keeps its own reference to the view, separate from the base class field, so divider changes
     * can reach the view after it has been created.
     */
    private PullToRefreshBase<ListView> ptrv = null;
    private boolean bShowDividerLine = true;

    @Override
    protected PullToRefreshBase<ListView> selfGetPullToRefreshView() {
        ptrv = new PullToRefreshListView(getActivity());

        // A divider height of 0 hides the line and leaves the ListView's default divider drawable
        // in place; with no divider set, the default divider shows.
        if (!bShowDividerLine) {
            ptrv.getRefreshableView().setDividerHeight(0);
        } else if (divider != null) {
            ptrv.getRefreshableView().setDivider(divider);
            ptrv.getRefreshableView().setDividerHeight(height);
        }

        return ptrv;
    }

    /**
     * 显示或隐藏分割线.
     * @param show
     */
    public void setDividerLineVisible(boolean show) {
        // Read only in selfGetPullToRefreshView, so this must be set before the view is created.
        bShowDividerLine = show;
    }

    /**
     * 设置分割线属性.
     * @param d
     * @param height
     */
    public void setDivider(Drawable d, int height) {
        this.divider = d;
        this.height = height;

        if (ptrv != null) {
            ptrv.getRefreshableView().setDivider(d);
            ptrv.getRefreshableView().setDividerHeight(height);
        }
    }
}
