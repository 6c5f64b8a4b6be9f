package com.android.yinweidao.ui.fragment.controller;

import java.util.HashMap;

/**
 * 分页参数代理
 * <p/>
 * 代理可以封装获取列表数据http请求需要携带的参数
 */
public interface PageParameterProxy {

    /**
     * 根据页码和大小创建分页参数
     *
     * @param page     页码
     * @param pageSize 大小
     * @return 返回分页参数
     */
    HashMap<String, Object> createPageParameters(int page, int pageSize);
}
