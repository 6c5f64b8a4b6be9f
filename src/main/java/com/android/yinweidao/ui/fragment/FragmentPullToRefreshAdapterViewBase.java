package com.android.yinweidao.ui.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * {@link PullToRefreshAdapterViewBase}的基类Fragment.
 * @param <T> {@link AbsListView}或其子类.
 */
public abstract class FragmentPullToRefreshAdapterViewBase<T extends AbsListView> extends
        FragmentPullToRefreshBase<T> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private PullToRefreshAdapterViewBase<T> lv = null;
    private AdapterView.OnItemClickListener mlItemClick = null;
    private AdapterView.OnItemLongClickListener mlItemLongClick = null;
    private ListAdapter mAdapter = null;

    private int resSelector = 0;

    /**
     * Sets the listener that will be called when an item in the ListView has
     * been clicked.
     * @param l
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.mlItemClick = l;
    }

    /**
     * Sets the listener that will be called when an item in the ListView has
     * been long clicked.
     * @param l
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
        this.mlItemLongClick = l;
    }

    /**
     * Set a Drawable that should be used to highlight the currently selected
     * item.
     * @param resID A Drawable resource to use as the selection highlight.
     */
    public void setSelector(int resID) {
        resSelector = resID;

        if (resSelector != 0 && getPullToRefreshView() != null) {
            getPullToRefreshView().getRefreshableView().setSelector(getResources().getDrawable(
                    resSelector));
        }
    }

    /**
     * @param adapter A new ListAdapter.
     */
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;

        if (lv != null) {
            lv.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onInitView(View contentView, PullToRefreshBase<T> ptrv) {
        // The cast assumes that the proxy's view is a PullToRefreshAdapterViewBase.
        lv = (PullToRefreshAdapterViewBase<T>) ptrv;
        lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The explicit super call reaches the base class notifier, which forwards to the
                // listener set through setOnLastItemVisibleListener.
                FragmentPullToRefreshAdapterViewBase.super.onLastItemVisible();
            }
        });

        lv.setOnItemClickListener(this);
        // The long-click listener is set on the inner AdapterView itself, because the wrapper view
        // offers no long-click setter.
        lv.getRefreshableView().setOnItemLongClickListener(this);

        if (resSelector != 0) {
            lv.getRefreshableView().setSelector(getResources().getDrawable(resSelector));
        }

        // Applies any adapter that was given before the view existed; mAdapter may be null.
        lv.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int offset = 0;

        // Positions are shifted back by the number of header views, so listeners receive indexes
        // into their own adapter; header rows give negative positions.
        if (parent instanceof ListView) {
            offset = ((ListView) parent).getHeaderViewsCount();
        }

        if (mlItemClick != null) {
            mlItemClick.onItemClick(parent, view, position - offset, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean ret = false;
        int offset = 0;

        if (parent instanceof ListView) {
            offset = ((ListView) parent).getHeaderViewsCount();
        }

        if (mlItemLongClick != null) {
            ret = mlItemLongClick.onItemLongClick(parent, view, position - offset, id);
        }

        return ret;
    }
}
