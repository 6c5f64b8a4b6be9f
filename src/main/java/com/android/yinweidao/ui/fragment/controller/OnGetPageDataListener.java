package com.android.yinweidao.ui.fragment.controller;

/**
 * 获得分页数据监听器
 */
public interface OnGetPageDataListener<T> {

    /**
     * 响应函数
     *
     * @param page 页码
     * @param data 数据
     */
    void onGetPageData(int page, T data);
}
