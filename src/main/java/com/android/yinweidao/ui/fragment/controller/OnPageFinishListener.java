/*
 * Wraps a page request's list result with the page number fixed at construction. Calling stop()
 * makes later results be dropped, so a cancelled request leaves the controller untouched.
 */
package com.android.yinweidao.ui.fragment.controller;

import com.android.yinweidao.http.OnGetDataListener;

import java.util.List;

/**
 * 获取完分页数据的监听器
 */
public abstract class OnPageFinishListener<T> implements OnGetDataListener<List<T>> {

    private boolean isRunning = true;

    private int mPage = 0;

    public OnPageFinishListener(int page) {
        this.mPage = page;
    }

    /**
     * 暂停监听
     */
    public void stop() {
        isRunning = false;
    }

    /**
     * 响应函数
     *
     * @param object
     */
    @Override
    public void onGetData(List<T> object) {
        // Once stopped, a listener stays stopped; there is no restart, so each request creates a
        // new one.
        if (isRunning) {
            onPageFinish(mPage, object);
        }
    }

    /**
     * 回调方法
     *
     * @param page 页面
     * @param data 数据
     */
    protected abstract void onPageFinish(int page, List<T> data);
}
