package com.android.yinweidao.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * PullToRefresh的基类Fragment.
 * @param <T> PullToRefresh存储的控件.
 */
public abstract class FragmentPullToRefreshBase<T extends View> extends BaseFragment {
    /**
     * 配置Fragment的依赖接口.必须实现{@link #createContentView(Context, LayoutInflater, ViewGroup, Bundle)}和{@link #getPullToRefreshView(View)}方法.
     * @param <T> PullToRefresh存储的控件.
     */
    public interface PullToRefreshViewProxy<T extends View> {
        /**
         * 获取PullToRefresh控件.
         * @param contentView createContentView生成的View或继承自View的子类.
         * @return 从参数中contentView获取的PullToRefreshBase<T>.
         */
        PullToRefreshBase<T> getPullToRefreshView(View contentView);

        /**
         * 生成PullToRefresh的自定义View.
         * @param context {@link android.content.Context}.
         * @param inflater {@link android.view.LayoutInflater}.
         * @param container {@link android.view.ViewGroup}.父控件.
         * @param savedInstanceState {@link android.os.Bundle}.保存的Bundle.
         * @return View.创建的自定义View.
         */
        View createContentView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    }

    /**
     * 延迟刷新时长，ms.
     */
    private static final int REFRESH_DELAYED = 500;
    private PullToRefreshViewProxy<T> mViewProxy = null;
    private View contentView = null;
    private PullToRefreshBase<T> ptrv = null;
    /**
     * Each setting below is kept in a field so it can be applied again whenever onCreateView runs,
     * including before the view exists.
     */
    private PullToRefreshBase.Mode mMode = PullToRefreshBase.Mode.PULL_FROM_START;
    private PullToRefreshBase.OnRefreshListener2<T> mlRefresh = null;
    private PullToRefreshBase.OnPullEventListener<T> mlPullEvent = null;
    private PullToRefreshBase.OnLastItemVisibleListener mlLastVisible = null;
    private boolean mbSetToRefresh = false;
    private boolean mbRefreshComplete = false;
    private CharSequence msLastUpdateLabel = null;
    private int mresBackground = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is created again only after onDestroyView has cleared it; otherwise the
        // existing view is reused.
        if (contentView == null) {
            if (mViewProxy == null) {
                mViewProxy = getDefaultPullToRefreshViewProxy();
            }

            contentView = mViewProxy.createContentView(getActivity(), inflater, container, savedInstanceState);
            ptrv = mViewProxy.getPullToRefreshView(contentView);
        }

        ptrv.setMode(mMode);
        ptrv.setOnRefreshListener(mlRefresh);
        ptrv.setOnPullEventListener(mlPullEvent);
        ptrv.getLoadingLayoutProxy().setLastUpdatedLabel(msLastUpdateLabel);

        // Carries out a refresh that was asked for while no view existed.
        if (mbSetToRefresh) {
            setRefreshingDelayed();
        }

        // Applies a refresh completion that arrived while no view existed, and clears the flag so
        // it is applied only once.
        if (mbRefreshComplete) {
            mbRefreshComplete = false;
            ptrv.onRefreshComplete();
        }

        if (mresBackground != 0) {
            ptrv.getRefreshableView().setBackgroundResource(mresBackground);
        }

        // Subclasses are set up only after the stored settings have been applied to ptrv.
        onInitView(contentView, ptrv);

        // 如果contentView已经有父控件，先从中移除，以便重新添加
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // A reused view may still be attached to its old parent; it must be removed first, or
        // adding it to the new container fails.
        if (parent != null) {
            parent.removeView(contentView);
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping these references forces a new view on the next onCreateView and turns the
        // setters into deferred, store-only calls.
        contentView = null;
        ptrv = null;
    }

    private PullToRefreshViewProxy<T> getDefaultPullToRefreshViewProxy() {
        return new PullToRefreshViewProxy<T>() {

            @Override
            public PullToRefreshBase<T> getPullToRefreshView(View contentView) {
                // The default proxy returns the PullToRefresh view itself as the content view, so
                // this cast always holds for it.
                return (PullToRefreshBase<T>) contentView;
            }

            @Override
            public View createContentView(Context context, LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
                PullToRefreshBase<T> ptrv = selfGetPullToRefreshView();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                ptrv.setLayoutParams(lp);

                return ptrv;
            }
        };
    }

    /**
     * 子类应该实现来创建此Fragment存储的控件，如果需要自定义布局，可以通过
     * {@link #setPullToRefreshViewProxy(PullToRefreshViewProxy)}设置代理.
     * @return 此Fragment存储的PullToRefreshView<T>.
     */
    protected abstract PullToRefreshBase<T> selfGetPullToRefreshView();

    /**
     * 初始化PullToRefresh控件，在{@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}中调用.
     * @param contentView {@link View}. 由此Fragment支持的自定义布局View.
     * @param ptrv {@link PullToRefreshBase<T>}.控件View.
     */
    protected abstract void onInitView(View contentView, PullToRefreshBase<T> ptrv);

    /**
     * 获取PullToRefreshBase.
     * @return PullToRefreshBase<T>或者空.
     */
    public PullToRefreshBase<T> getPullToRefreshView() {
        return ptrv;
    }

    /**
     * Sets which PullToRefresh View Mode(s) are currently enabled. This is the
     * combination of possible ways a user can interact with the View to pull to
     * refresh.
     * @param mode {@link PullToRefreshBase.Mode}.
     */
    public void setMode(PullToRefreshBase.Mode mode) {
        // Only a changed mode is pushed to the view; mode must not be null, because equals is
        // called on the current field.
        if (!mMode.equals(mode)) {
            mMode = mode;

            if (ptrv != null) {
                ptrv.setMode(mMode);
            }
        }
    }

    /**
     * Sets PullToRefreshProxy for build content view and create
     * PullToRefreshView.
     * @param l PullToRefreshProxy.
     */
    public void setPullToRefreshViewProxy(PullToRefreshViewProxy<T> l) {
        this.mViewProxy = l;
    }

    /**
     * <p>
     * 注册刷新回调.
     * </p>
     * <p>
     * 在刷新完成后，应该调用{@link #onRefreshComplete()}来重置刷新状态.
     * </p>
     * @param l {@link PullToRefreshBase.OnRefreshListener2}. 可能为空.
     */
    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<T> l) {
        mlRefresh = l;

        if (ptrv != null) {
            ptrv.setOnRefreshListener(mlRefresh);
        }
    }

    /**
     * @param listener {@link PullToRefreshBase.OnPullEventListener}.
     */
    public void setOnPullEventListener(PullToRefreshBase.OnPullEventListener<T> listener) {
        mlPullEvent = listener;

        if (ptrv != null) {
            ptrv.setOnPullEventListener(mlPullEvent);
        }
    }

    /**
     * 设置最后一项可见的监听器.
     * @param l {@link PullToRefreshBase.OnLastItemVisibleListener}.
     */
    public void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener l) {
        mlLastVisible = l;
    }

    /**
     * 设置Fragment的背景.
     * @param res 背景drawable的资源id.
     */
    public void setBackground(int res) {
        mresBackground = res;

        if (ptrv != null && mresBackground != 0) {
            ptrv.getRefreshableView().setBackgroundResource(mresBackground);
        }
    }

    /**
     * 通知最后一项可见的监听器.
     */
    protected void onLastItemVisible() {
        if (mlLastVisible != null) {
            mlLastVisible.onLastItemVisible();
        }
    }

    /**
     * 获取依赖的PullToRefreshBase的状态.
     * @return {@link PullToRefreshBase#getState()}，控件未创建时为空.
     */
    public PullToRefreshBase.State getState() {
        PullToRefreshBase.State s = null;

        if (ptrv != null) {
            s = ptrv.getState();
        }

        return s;
    }

    /**
     * 设置最后更新标签，控件未创建时将在{@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}中设置.
     * @param label 要设置的Label.
     */
    public void setLastUpdateLabel(CharSequence label) {
        this.msLastUpdateLabel = label;

        if (ptrv != null) {
            ptrv.getLoadingLayoutProxy().setLastUpdatedLabel(msLastUpdateLabel);
        }
    }

    /**
     * 执行刷新，设置UI到刷新中的状态.控件未创建时将在创建后刷新.
     */
    public void setRefreshing() {
        mbRefreshComplete = false;
        mbSetToRefresh = true;

        if (ptrv != null) {
            // The flag stays set only when no view exists yet, so onCreateView performs the
            // refresh later.
            mbSetToRefresh = false;

            ptrv.setRefreshing();
        }
    }

    /**
     * 延迟执行刷新，{@link #REFRESH_DELAYED}毫秒后才会执行{@link PullToRefreshBase#setRefreshing()}.
     * @see #REFRESH_DELAYED
     */
    public void setRefreshingDelayed() {
        mbRefreshComplete = false;
        mbSetToRefresh = true;

        if (ptrv != null) {
            ptrv.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // A refresh completed during the delay has cleared the request, so none starts.
                    if (!mbSetToRefresh) {
                        return;
                    }
                    // The view may be destroyed during the 500 ms delay; in that case the request
                    // is kept for the next onCreateView.
                    if (ptrv != null) {
                        mbSetToRefresh = false;

                        ptrv.setRefreshing();
                        // The served pull-to-refresh library tells the listener of a pull only,
                        // not of a refresh set in code, so it is told here.
                        if (mlRefresh != null) {
                            mlRefresh.onPullDownToRefresh(ptrv);
                        }
                    } else {
                        mbSetToRefresh = true;
                    }
                }
            }, REFRESH_DELAYED);
        }
    }

    /**
     * 获取当前Mode，控件未创建时返回{@link PullToRefreshBase.Mode#DISABLED}.
     * @return {@link PullToRefreshBase.Mode}.
     */
    public PullToRefreshBase.Mode getCurrentMode() {
        return ptrv != null ? ptrv.getCurrentMode() : PullToRefreshBase.Mode.DISABLED;
    }

    /**
     * 调用刷新完成.
     */
    public void onRefreshComplete() {
        this.mbSetToRefresh = false;
        this.mbRefreshComplete = true;

        if (ptrv != null) {
            mbRefreshComplete = false;
            ptrv.onRefreshComplete();
        }
    }

    /**
     * 调用刷新完成，同时设置最后更新标签.
     * @see #onRefreshComplete()
     * @param lastUpdateLabel {@link CharSequence}.
     */
    public void onRefreshComplete(CharSequence lastUpdateLabel) {
        // Unlike the no-argument version, this one leaves mbSetToRefresh as it is, so a pending
        // deferred refresh can still run later.
        this.mbRefreshComplete = true;
        this.msLastUpdateLabel = lastUpdateLabel;

        if (ptrv != null) {
            mbRefreshComplete = false;

            ptrv.getLoadingLayoutProxy().setLastUpdatedLabel(msLastUpdateLabel);
            ptrv.onRefreshComplete();
        }
    }
}
