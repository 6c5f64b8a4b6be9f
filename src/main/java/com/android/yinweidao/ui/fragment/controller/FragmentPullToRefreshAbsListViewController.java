/*
 * Drives a pull-to-refresh list through paged HTTP loading. A refresh requests the start page,
 * which is read from resources, and replaces the list and adapter. Each later load-more requests
 * the page after the current index and appends it. Requests go through getPage, which builds
 * parameters with the page proxy, posts through HttpHelper and hands the returned list to an
 * OnPageFinishListener fixed to that page number. The flags mbRefreshing and mbGettingNextPage
 * keep duplicate requests out, and mbHasMore, cleared by an empty page, gates further loads.
 * Gestures and last-item events from the bound view call in, and view updates are posted back to
 * it.
 */
package com.android.yinweidao.ui.fragment.controller;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.android.yinweidao.R;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.IList;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshAdapterViewBase;
import com.android.yinweidao.util.ListUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * PullToRefreshController封装了PullToRefresh基本操作以及HTTP下拉刷新，列表项加载更多的操作
 */
public class FragmentPullToRefreshAbsListViewController<T extends AbsListView, T1, T2 extends IList<T1>>
        extends FragmentPullToRefreshBaseController<T, FragmentPullToRefreshAdapterViewBase<T>>
        implements PullToRefreshBase.OnRefreshListener2<T>, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Marks "no page loaded yet" in mCurrentPageIndex, and is the exclusive lower bound that
     * getItem accepts.
     */
    public static final int INITIALIZED_VALUE = -1;

    /**
     * Response class handed to HttpHelper.post for every page request.
     */
    private Class<T2> type = null;
    //每页大小
    private int mPageSize = 0;
    //页面开始索引
    private final int mStartPageIndex;
    //当前页
    private int mCurrentPageIndex;
    //可下拉刷新、上拉加载更多的列表视图
    private FragmentPullToRefreshAdapterViewBase<T> mfPullToRefresh = null;
    //上下文
    private Context mContext = null;
    //列表数据
    private List<T1> mData = null;
    //分页参数代理
    private PageParameterProxy mParamProxy = null;
    //列表适配器代理
    private AdapterProxy<T1> mAdapterProxy = null;
    //列表适配器
    private BaseAdapter mAdapter = null;

    /**
     * Off by default, so a visible last item loads more only after
     * enableLastVisibleItemLoadMore(true).
     */
    private boolean enableLastVisibleItemLoadMore = false;

    //获取下一页的回调
    private OnPageFinishListener<T1> mlGetNextPage = null;
    //是否在获取下页中
    private boolean mbGettingNextPage = false;
    //是否有更多数据
    private boolean mbHasMore = true;


    //刷新的回调
    private OnPageFinishListener<T1> mlRefresh = null;
    //是否在刷新中
    private boolean mbRefreshing = false;

    //Http请求助手
    private HttpHelper mHelper = null;

    //获得下页错误回调
    private OnErrorListener mlGetNextPageError = null;
    //刷新错误回调
    private OnErrorListener mlRefreshError = null;

    //原始数据回调
    private OnGetPageDataListener<T2> lGetData = null;
    //列表项点击事件回调
    private AdapterView.OnItemClickListener lItem = null;
    //列表项长按事件回调
    private AdapterView.OnItemLongClickListener lItemLong = null;

    public FragmentPullToRefreshAbsListViewController(Mode mode, Class<T2> type, final Context context, int pageSize) {
        // The first page number comes from a resource integer, so page arithmetic below is
        // relative to it, e.g. start 1 gives pages 1, 2, 3.
        this.mStartPageIndex = context.getResources().getInteger(R.integer.api_const_list_start_page_index);
        // Staying at -1 until a refresh succeeds makes onLoadNextPage run a refresh instead of
        // appending.
        this.mCurrentPageIndex = INITIALIZED_VALUE;
        // No view is bound yet, so this only records the mode, which the base applies when a view
        // binds.
        setMode(mode);
        this.type = type;
        this.mPageSize = pageSize;
        this.mContext = context;
        this.mHelper = new HttpHelper(mContext);

        // A zero or negative page size is rejected here, after the other fields are already
        // assigned.
        if (mPageSize <= 0) {
            throw new IllegalStateException("必须正确设置页面大小，页面大小不能小于0");
        }
    }

    @Override
    public void bindFragmentPullToRefreshView(FragmentPullToRefreshAdapterViewBase<T> f) {
        // Detaches the previously bound view first, so the old view does not keep this controller
        // as its listener.
        unbindFragmentPullToRefreshView(mfPullToRefresh);
        // The base stores its own reference to the view and applies the remembered mode; this
        // class keeps a separate reference for its own calls.
        super.bindFragmentPullToRefreshView(f);
        this.mfPullToRefresh = f;
        if (mfPullToRefresh != null) {
            // The context switches to the fragment's activity while bound and becomes null when
            // unbound.
            mContext = mfPullToRefresh.getActivity();

            mfPullToRefresh.setOnRefreshListener(this);
            mfPullToRefresh.setOnLastItemVisibleListener(this);
            // Item listeners are applied at bind time, so setOnItemClickListener and
            // setOnItemLongClickListener affect only views bound after the call.
            mfPullToRefresh.setOnItemClickListener(lItem);
            mfPullToRefresh.setOnItemLongClickListener(lItemLong);
        } else {
            mContext = null;
        }
    }

    @Override
    public void unbindFragmentPullToRefreshView(FragmentPullToRefreshAdapterViewBase<T> f) {
        super.unbindFragmentPullToRefreshView(f);
        // Only the currently bound view is detached; passing another view or null changes nothing
        // here.
        if (mfPullToRefresh != null && mfPullToRefresh == f) {
            mContext = null;
            mfPullToRefresh.setOnRefreshListener(null);
            mfPullToRefresh.setOnLastItemVisibleListener(null);
            mfPullToRefresh.setOnItemClickListener(null);
            mfPullToRefresh.setOnItemLongClickListener(null);
            mfPullToRefresh = null;
        }
    }

    /**
     * 是否在列表最后一项可见时，加载更多列表数据
     *
     * @param enable
     */
    public void enableLastVisibleItemLoadMore(final boolean enable) {
        this.enableLastVisibleItemLoadMore = enable;
    }

    /**
     * 设置取数据URL
     *
     * @param url
     */
    public void setUrl(String url) {
        this.mHelper.setUrl(url);
    }

    /**
     * 设置分页参数代理
     *
     * @param proxy
     */
    public void setPageParameterProxy(PageParameterProxy proxy) {
        this.mParamProxy = proxy;
    }

    /**
     * 设置列表适配器代理
     *
     * @param proxy
     */
    public void setAdapterProxy(AdapterProxy<T1> proxy) {
        this.mAdapterProxy = proxy;
    }

    /**
     * 设置获取下一页错误回调函数
     *
     * @param l
     */
    public void setOnGetNextPageErrorListener(OnErrorListener l) {
        this.mlGetNextPageError = l;
    }

    /**
     * 设置刷新错误回调函数
     *
     * @param l
     */
    public void setOnRefreshErrorListener(OnErrorListener l) {
        this.mlRefreshError = l;
    }

    /**
     * 设置获取数据回调
     *
     * @param l
     */
    public void setOnGetPageDataListener(OnGetPageDataListener<T2> l) {
        this.lGetData = l;
    }

    /**
     * 设置列表项点击事件
     *
     * @param l
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.lItem = l;
    }

    /**
     * 设置列表项长按事件
     *
     * @param l
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
        this.lItemLong = l;
    }

    /**
     * 获得指定索引项
     *
     * @param position
     * @return
     */
    public T1 getItem(int position) {
        T1 item = null;
        // Returns null for negative positions and for positions at or beyond the size ListUtil
        // reports for mData.
        if (INITIALIZED_VALUE < position && position < ListUtil.getSize(mData)) {
            item = mData.get(position);
        }
        return item;
    }

    /**
     * 是否有更多页
     *
     * @param page 指定的页码
     */
    public boolean hasNextPage(int page) {
        // The page argument is not consulted; the answer is the flag cleared by an empty page and
        // set again by a successful refresh or reset.
        return mbHasMore;
    }

    /**
     * 加载下一页
     */
    @Override
    public void onLoadNextPage() {
        // No next page starts while another is pending or while a refresh runs.
        if (!mbGettingNextPage && !mbRefreshing) {
            // Before any page has loaded there is nothing to append to, so a refresh is done
            // instead.
            if (mCurrentPageIndex == INITIALIZED_VALUE) {
                onRefresh();
            } else {
                // The listener is fixed to the requested page, e.g. current 3 requests page 4.
                mlGetNextPage = new OnPageFinishListener<T1>(mCurrentPageIndex + 1) {

                    @Override
                    protected void onPageFinish(int page, List<T1> data) {
                        if (data != null && data.size() > 0) {
                            // The page is appended only if it still directly follows the current
                            // index; with current 3, page 4 is kept, but after a refresh reset the
                            // index to 1 it is dropped.
                            if ((mCurrentPageIndex + 1) == page) {
                                mCurrentPageIndex = page;
                                mData.addAll(data);
                                notifyDataSetChanged();
                            }
                        } else {
                            // An empty or null page ends paging until a refresh or reset sets the
                            // flag again.
                            mbHasMore = false;
                        }
                        mbGettingNextPage = false;
                        // Ends the footer loading indicator whether or not data arrived.
                        onRefreshComplete(null);

                        //如果没有更多数据，就禁用下拉加载
                        if (!mbHasMore) {
                            // Only the view's mode changes; the configured mode stays, so a later
                            // refresh can restore it.
                            enableLoadMore(false);
                        }
                    }
                };
                // Set before the request goes out, so repeated last-item events during the request
                // are ignored.
                mbGettingNextPage = true;
                getPage(mCurrentPageIndex + 1, mlGetNextPage, new OnErrorListener() {

                    @Override
                    public void onError(int ajaxStatusCode, String error) {
                        // Clearing the flag on failure lets the next gesture retry the same page.
                        mbGettingNextPage = false;
                        onGetNextPageError(ajaxStatusCode, error);
                    }
                });
            }
        }
    }

    /**
     * 刷新整个列表数据
     */
    @Override
    public void onRefresh() {
        // A second refresh while one is pending is ignored.
        if (!mbRefreshing) {
            // Stops any pending next-page listener so its late result cannot be appended to the
            // refreshed list.
            cancelLoadNextPage();

            mlRefresh = new OnPageFinishListener<T1>(mStartPageIndex) {

                @Override
                protected void onPageFinish(int page, List<T1> data) {
                    if (data != null && data.size() > 0) {
                        // A result for a page other than the start page is ignored.
                        if (mStartPageIndex == page) {
                            mCurrentPageIndex = mStartPageIndex;
                            // The same list is refilled on each successful refresh, so the adapter
                            // that the proxy keeps shows it and the pages appended after it.
                            if (mData == null) {
                                mData = new ArrayList<T1>();
                            }
                            mData.clear();
                            if (data != null) {
                                mData.addAll(data);
                            }
                            if (null != mAdapterProxy) {
                                // A fresh adapter is built over mData on each successful refresh,
                                // using the bound fragment's activity.
                                mAdapter = mAdapterProxy.createAdapter(mfPullToRefresh.getActivity(), mData);
                                setAdapter(mAdapter);
                            }
                            // A non-empty first page reopens paging even if it was previously
                            // exhausted.
                            mbHasMore = true;
                            // Gives back the configured pull-up that an empty page disabled.
                            setMode(getMode());
                        }
                    } else {
                        mbHasMore = false;
                        // An empty refresh empties the list too, so no old rows stay shown.
                        if (mData != null) {
                            mData.clear();
                            notifyDataSetChanged();
                        }
                    }
                    // The flag clears on both empty and non-empty results, so the next refresh can
                    // start.
                    mbRefreshing = false;
                    onRefreshComplete(null);
                }
            };
            // Set before the request so a pull during the request does nothing.
            mbRefreshing = true;
            getPage(mStartPageIndex, mlRefresh, new OnErrorListener() {

                @Override
                public void onError(int ajaxStatusCode, String error) {
                    // Clearing the flag on failure allows the next pull to retry.
                    mbRefreshing = false;
                    onRefreshError(ajaxStatusCode, error);
                }
            });
        }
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
        // Overrides the base version directly; same behaviour.
        onRefresh();
    }

    /**
     * 加载下页
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
        // Unlike the base version, pulling up after the last page does nothing.
        if (mbHasMore) {
            onLoadNextPage();
        }
    }

    //==================================================
    // OnLastItemVisibleListener 接口实现
    //==================================================

    /**
     * 如果列表最后一项可见，就加载新的数据
     */
    @Override
    public void onLastItemVisible() {
        // Needs both more pages and the opt-in flag set by enableLastVisibleItemLoadMore.
        if (mbHasMore && enableLastVisibleItemLoadMore) {
            onLoadNextPage();
        }
    }

    //===================================================
    // 内部方法，其中protected标记的方法可以覆写
    //===================================================

    /**
     * 重置控制器
     */
    protected void resetController() {
        // Pending page listeners are stopped first so no late result refills the cleared list.
        cancelLoadNextPage();
        // Needs a bound view, because the base cancelRefresh calls it directly.
        cancelRefresh();

        if (mData != null) {
            mData.clear();
        }
        // With the index back at -1, the next load-more runs a full refresh.
        mCurrentPageIndex = INITIALIZED_VALUE;
        // The list is cleared without notifying the adapter, so rows stay on screen until the next
        // refresh or notify.
        mbHasMore = true;
    }

    /**
     * 是否允许上卷加载更多
     *
     * @param enable
     */
    public void enableLoadMore(final boolean enable) {
        if (enable) {
            // Mode changes are posted through the base, so they run only while a view is bound.
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    // Both branches post to the view; if no view is bound nothing happens and the
                    // mode is not remembered.
                    // Pull-up is added to the configured mode, so its pull-down refresh stays.
                    mfPullToRefresh.setMode(getMode().showHeaderLoadingLayout() ? Mode.BOTH : Mode.PULL_FROM_END);
                }
            });
        } else {
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    // Disabling keeps pull-down when the configured mode shows the header;
                    // otherwise all pulling is turned off.
                    mfPullToRefresh.setMode(getMode().showHeaderLoadingLayout() ? Mode.PULL_FROM_START : Mode.DISABLED);
                }
            });
        }

    }

    /**
     * 取出指定页数的数据
     *
     * @param page 页数
     * @param l    获取数据回调
     */
    protected void getPage(final int page, final OnPageFinishListener<T1> l, final OnErrorListener lError) {
        // Without a proxy the request carries null parameters, so each page request is identical.
        HashMap<String, Object> params = mParamProxy == null ? null : mParamProxy.createPageParameters(page, mPageSize);
        mHelper.post(params, type, new OnGetDataListener<T2>() {

            @Override
            public void onGetData(T2 object) {
                // The raw response reaches this listener even when the page listener was stopped
                // or is null.
                if (lGetData != null) {
                    lGetData.onGetPageData(page, object);
                }
                // A null response goes to the error listener instead, which clears the in-progress
                // flag.
                if (l != null && object != null) {
                    // Only the list part goes to the page listener, which ignores it if stop() was
                    // called.
                    l.onGetData(object.getList());
                }
            }
        }, lError);
    }

    /**
     * 列表刷新完成
     *
     * @param s params
     */
    protected void onRefreshComplete(final CharSequence s) {
        // Work is posted to the view; when no view is bound the indicator is not ended.
        if (mfPullToRefresh != null) {
            mfPullToRefresh.post(new Runnable() {

                @Override
                public void run() {
                    if (s != null) {
                        mfPullToRefresh.onRefreshComplete(s);
                    } else {
                        mfPullToRefresh.onRefreshComplete();
                    }
                }
            });
        }
    }

    /**
     * 获取下页错误
     *
     * @param code  错误代码
     * @param error 错误说明
     */
    protected void onGetNextPageError(final int code, final String error) {
        // When no view is bound the error is neither reported nor followed by refresh completion.
        if (mfPullToRefresh != null) {
            mfPullToRefresh.post(new Runnable() {

                @Override
                public void run() {
                    if (mlGetNextPageError != null) {
                        mlGetNextPageError.onError(code, error);
                    }
                    // Posts again, so completion runs one posting after the error callback.
                    onRefreshComplete(null);
                }
            });
        }
    }

    /**
     * 刷新错误
     *
     * @param code  错误代码
     * @param error 错误描述
     */
    protected void onRefreshError(final int code, final String error) {
        if (mfPullToRefresh != null) {
            mfPullToRefresh.post(new Runnable() {

                @Override
                public void run() {
                    if (mlRefreshError != null) {
                        mlRefreshError.onError(code, error);
                    }
                    onRefreshComplete(null);
                }
            });
        }
    }

    /**
     * 重置适配器数据
     */
    public void notifyDataSetChanged() {
        // The adapter is only set once a refresh succeeds with an adapter proxy; before that,
        // nothing is notified.
        if (mfPullToRefresh != null) {
            mfPullToRefresh.post(new Runnable() {

                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * 设置适配器
     *
     * @param adapter
     */
    public void setAdapter(final ListAdapter adapter) {
        // Posted to the view, so with no view bound the adapter is not applied.
        if (mfPullToRefresh != null) {
            mfPullToRefresh.post(new Runnable() {

                @Override
                public void run() {
                    mfPullToRefresh.setAdapter(adapter);
                }
            });
        }
    }

    @Override
    protected void onCancelRefresh() {
        // Only the listener is stopped; a response arriving later is dropped by
        // OnPageFinishListener. Does nothing if no refresh listener was created.
        if (mlRefresh != null) {
            mlRefresh.stop();
            mlRefresh = null;
            mbRefreshing = false;
        }
    }

    @Override
    protected void onCancelLoadNextPage() {
        // Same pattern as refresh cancelling: the stopped listener drops any later result and the
        // flag is cleared so load-more can start again.
        if (mlGetNextPage != null) {
            mlGetNextPage.stop();
            mlGetNextPage = null;
            mbGettingNextPage = false;
        }
    }
}
