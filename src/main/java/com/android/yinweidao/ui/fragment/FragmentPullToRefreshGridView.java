/*
 * Puts a pull-to-refresh GridView in the list fragment base and gives it the column count from
 * setNumberColumns, applied when the view is set up.
 */
package com.android.yinweidao.ui.fragment;

import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * {@link GridView}的包装片段.
 */
public class FragmentPullToRefreshGridView extends FragmentPullToRefreshAdapterViewBase<GridView> {
    /**
     * Column count starts at 1, which gives a single-column grid.
     */
    private int cols = 1;

    @Override
    protected PullToRefreshBase<GridView> selfGetPullToRefreshView() {
        return new PullToRefreshGridView(getActivity());
    }

    /**
     * 设置GridView的列数，默认为单列.
     * @param num
     */
    public void setNumberColumns(int num) {
        // Takes effect only at the next onInitView, so a call made after the view exists changes
        // nothing until the view is built again.
        cols = num;
    }

    @Override
    protected void onInitView(View contentView, PullToRefreshBase<GridView> ptrv) {
        super.onInitView(contentView, ptrv);

        // Set after the base set-up so the grid gets its column count once the adapter and
        // listeners are attached.
        ptrv.getRefreshableView().setNumColumns(cols);
    }
}
