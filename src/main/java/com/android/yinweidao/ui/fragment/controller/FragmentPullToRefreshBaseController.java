/*
 * Base for pull-to-refresh controllers. It keeps the bound view and a remembered Mode, applies
 * that mode whenever a view binds, and routes the library's pull-down, pull-up and last-item
 * callbacks to the abstract onRefresh and onLoadNextPage. Cancelling delegates to the abstract
 * onCancel hooks, and runOnUIThread posts work to the bound view, dropping it when none is bound.
 */
package com.android.yinweidao.ui.fragment.controller;

import android.view.View;

import com.android.yinweidao.ui.fragment.FragmentPullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

/**
 * FragmentPullToRefreshBaseController基本下拉刷新基类
 */
public abstract class FragmentPullToRefreshBaseController<T extends View, T1 extends FragmentPullToRefreshBase<T>>
        implements PullToRefreshBase.OnRefreshListener2<T>, PullToRefreshBase.OnLastItemVisibleListener {

    //可下拉刷新、上拉加载更多的列表视图
    private T1 mfPullToRefresh = null;

    //下拉时加载模式
    private Mode mode = Mode.PULL_FROM_START;

    /**
     * 设置下拉时加载模式
     *
     * @param mode
     */
    public void setMode(final Mode mode) {
        // Stored even with no view bound, so the next bind applies it.
        this.mode = mode;
        if (mfPullToRefresh != null) {
            mfPullToRefresh.setMode(mode);
        }
    }

    /**
     * 获得加载模式
     *
     * @return
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * 绑定FragmentPullToRefreshView
     *
     * @param f
     */
    public void bindFragmentPullToRefreshView(T1 f) {
        // Rebinding first detaches the old view from this controller's listeners.
        unbindFragmentPullToRefreshView(mfPullToRefresh);
        this.mfPullToRefresh = f;
        if (mfPullToRefresh != null) {
            mfPullToRefresh.setOnRefreshListener(this);
            mfPullToRefresh.setOnLastItemVisibleListener(this);
            mfPullToRefresh.setMode(mode);
        }
    }

    /**
     * 解除绑定FragmentPullToRefreshView
     *
     * @param f
     */
    public void unbindFragmentPullToRefreshView(T1 f) {
        // Acts only when f is the bound view; null or another view is ignored.
        if (mfPullToRefresh != null && mfPullToRefresh == f) {
            mfPullToRefresh.setOnRefreshListener(null);
            mfPullToRefresh.setOnLastItemVisibleListener(null);
            mfPullToRefresh = null;
        }
    }

    /**
     * 取消加载下一页
     */
    public void cancelLoadNextPage() {
        onCancelLoadNextPage();
    }

    /**
     * 取消刷新
     */
    public void cancelRefresh() {
        // Requires a bound view; the refresh indicator is ended before the subclass drops its
        // listener.
        mfPullToRefresh.onRefreshComplete();
        onCancelRefresh();
    }


    //==================================================
    // OnRefreshListener2 接口实现
    //==================================================

    /**
     * 下拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<T> refreshView) {
        onRefresh();
    }

    /**
     * 加载下页
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
        onLoadNextPage();
    }

    //==================================================
    // OnLastItemVisibleListener 接口实现
    //==================================================

    /**
     * 如果列表最后一项可见，就加载新的数据
     */
    @Override
    public void onLastItemVisible() {
        onLoadNextPage();
    }

    //===================================================
    // 内部方法，其中protected标记的方法可以覆写
    //===================================================

    /**
     * 手动触发刷新
     */
    public void manualRefresh() {
        if (mfPullToRefresh != null) {
            // With no view bound, the request is silently ignored.
            mfPullToRefresh.setRefreshingDelayed();
        }
    }

    /**
     * 切换到UI线程
     *
     * @param action 线程
     */
    public void runOnUIThread(final Runnable action) {
        // The action is dropped, not queued, when no view is bound.
        if (mfPullToRefresh != null) {
            mfPullToRefresh.post(action);
        }
    }

    /**
     * 切换到UI线程，延迟执行
     *
     * @param action
     * @param ms
     */
    public void runOnUIThread(final Runnable action, long ms) {
        if (mfPullToRefresh != null) {
            // Same as above, with the action delayed by ms milliseconds.
            mfPullToRefresh.postDelayed(action, ms);
        }
    }

    /**
     * 取消刷新
     */
    protected abstract void onCancelRefresh();


    /**
     * 取消加载下一页
     */
    protected abstract void onCancelLoadNextPage();

    /**
     * 加载下一页
     */
    public abstract void onLoadNextPage();

    /**
     * 刷新整个列表数据
     */
    public abstract void onRefresh();
}
