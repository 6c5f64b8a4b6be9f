/*
 * Drives a paged list shown in a pull-to-refresh fragment. Each page is posted through an HTTP
 * helper, with parameters built by an optional proxy, and the list taken from the reply either
 * replaces the data (page 0, on refresh) or is appended (the next page). Two busy flags keep loads
 * of the same kind from overlapping, and a refresh first cancels a pending next-page load. Views,
 * adapters and error listeners are reached only by posting to the bound fragment, so nothing shows
 * until a fragment is bound.
 */
package com.android.yinweidao.ui.fragment.controller;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.IList;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshAdapterViewBase;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class CalendarPullToRefreshAbsListViewController<T extends AbsListView, T1, T2 extends IList<T1>>
		extends
		FragmentPullToRefreshBaseController<T, FragmentPullToRefreshAdapterViewBase<T>>
{
	private Class<T2> type = null;
	private int mPageSize = 0;
	private FragmentPullToRefreshAdapterViewBase<T> mfPullToRefresh = null;
	/**
	 * Index of the last page merged into mData; refresh sets it to 0 and each accepted next page
	 * advances it by one.
	 */
	private int mCurrentPageIndex = 0;
	/**
	 * Stays null until the first non-empty refresh creates it; the adapter built then wraps this
	 * same list, so later appends appear after notifyDataSetChanged.
	 */
	private List<T1> mData = null;
	private PageParameterProxy mParamProxy = null;
	private AdapterProxy<T1> mAdapterProxy = null;
	private BaseAdapter mAdapter = null;

	public CalendarPullToRefreshAbsListViewController(Class<T2> type, Context context, int pageSize)
	{
		this.type = type;
		this.mPageSize = pageSize;
		this.mHelper = new HttpHelper(context);
	}

	public void setUrl(String url)
	{
		mHelper.setUrl(url);
	}

	/**
	 * Both listeners on the fragment are cleared, then the subclass's view proxy is installed.
	 */
	public void bindFragmentPullToRefreshView(
			FragmentPullToRefreshAdapterViewBase<T> fragment)
	{
		super.bindFragmentPullToRefreshView(fragment);
		mfPullToRefresh = fragment;
		if (fragment != null)
		{
			fragment.setOnRefreshListener(null);
			fragment.setOnLastItemVisibleListener(null);
			fragment.setPullToRefreshViewProxy(getPullToRefreshViewProxy());
		}
	}

	public void setPageParameterProxy(PageParameterProxy proxy)
	{
		this.mParamProxy = proxy;
	}

	public void setAdapterProxy(AdapterProxy<T1> proxy)
	{
		this.mAdapterProxy = proxy;
	}

	private boolean mbGettingNextPage = false;
	private OnPageFinishListener<T1> mlGetNextPage = null;
	/**
	 * Cleared when any page comes back empty, and set again by a non-empty refresh or a reset.
	 */
	private boolean mbHasMore = true;
	private OnErrorListener mlGetNextPageError = null;

	public void setOnGetNextPageErrorListener(OnErrorListener l)
	{
		this.mlGetNextPageError = l;
	}

	private OnPageFinishListener<T1> mlRefresh = null;
	private boolean mbRefreshing = false;
	private OnErrorListener mlRefreshError = null;

	public void setOnRefreshErrorListener(OnErrorListener l)
	{
		this.mlRefreshError = l;
	}

	public boolean hasNextPage(int page)
	{
		return mbHasMore;
	}

	public void onLoadNextPage()
	{
		if (!mbGettingNextPage && !mbRefreshing)
		{
			// Example: with pages 0 and 1 loaded, this requests page 2; a non-empty reply for page
			// 2 appends it and moves the index to 2, while an empty reply only marks that no more
			// pages exist.
			mlGetNextPage = new OnPageFinishListener<T1>(mCurrentPageIndex + 1)
			{
				@Override
				protected void onPageFinish(int page, List<T1> data)
				{
					if (null == data || data.size() <= 0)
					{
						mbHasMore = false;
					} else
					{
						// Only the page after the current one is appended; a late or repeated page is
						// dropped.
						if (mCurrentPageIndex + 1 == page)
						{
							mCurrentPageIndex = page;
							mData.addAll(data);
							notifyDataSetChanged();
						}
					}
					mbGettingNextPage = false;
				}
			};
			// Raised before the request so repeated calls during the round trip are ignored; the
			// finish listener and the error path both lower it again.
			mbGettingNextPage = true;
			getPage(mCurrentPageIndex + 1, mlGetNextPage, new OnErrorListener()
			{
				public void onError(int ajaxStatusCode, String error)
				{
					mbGettingNextPage = false;
					onGetNextPageError(ajaxStatusCode, error);
				}
			});
		}
	}

	public void onRefresh()
	{
		if (!mbRefreshing)
		{
			// A refresh replaces the whole list, so a pending next-page load is cancelled rather
			// than left to append to data that is about to be swapped out.
			cancelLoadNextPage();
			mlRefresh = new OnPageFinishListener<T1>(0)
			{
				@Override
				protected void onPageFinish(int page, List<T1> data)
				{
					// An empty refresh empties the list too, and still ends the pull animation below.
					if (null == data || data.size() <= 0)
					{
						mbHasMore = false;
						if (null != mData)
						{
							mData.clear();
							notifyDataSetChanged();
						}
					} else
					{
						// Page 0 starts a new list and, if an adapter proxy is set, a new adapter
						// over it; without a proxy mAdapter is left as it was.
						if (0 == page)
						{
							mCurrentPageIndex = 0;
							mData = new ArrayList<T1>();
							if (null != data)
							{
								mData.addAll(data);
							}
							if (mAdapterProxy != null)
							{
								// The bound fragment's activity supplies the adapter's context, so
								// a fragment must be bound before a refresh completes.
								mAdapter = mAdapterProxy.createAdapter(
										mfPullToRefresh.getActivity(), mData);
								setAdapter(mAdapter);
							}
							mbHasMore = true;
						}
					}
					mbRefreshing = false;
					// Passing null ends the pull animation without showing a message.
					onRefreshComplete(null);
				}
			};
			mbRefreshing = true;
			getPage(0, mlRefresh, new OnErrorListener()
			{
				public void onError(int ajaxStatusCode, String error)
				{
					mbRefreshing = false;
					onRefreshError(ajaxStatusCode, error);
				}
			});
		}
	}

	/**
	 * Stops both kinds of load, empties the data list in place without posting a change
	 * notification, and returns to page 0 with more pages assumed.
	 */
	protected void resetController()
	{
		cancelLoadNextPage();
		cancelRefresh();
		if (null != mData)
		{
			mData.clear();
		}
		mCurrentPageIndex = 0;
		mbHasMore = true;
	}

	protected abstract FragmentPullToRefreshBase.PullToRefreshViewProxy<T> getPullToRefreshViewProxy();

	private HttpHelper mHelper = null;

	private OnGetPageDataListener<T2> lGetData = null;

	public void setOnGetPageDataListener(OnGetPageDataListener<T2> l)
	{
		lGetData = l;
	}

	/**
	 * Parameters stay null when no proxy is set. The raw reply first goes to the page-data
	 * listener along with the requested page number, and then its list goes to the finish
	 * listener; a null reply reaches the first but not the second.
	 */
	protected void getPage(final int page, final OnPageFinishListener<T1> l,
			OnErrorListener lError)
	{
		HashMap<String, Object> params = null;
		if (null != mParamProxy)
		{
			params = mParamProxy.createPageParameters(page, mPageSize);
		}
		mHelper.post(params, type, new OnGetDataListener<T2>()
		{
			@Override
			public void onGetData(T2 object)
			{
				if (lGetData != null)
				{
					lGetData.onGetPageData(page, object);
				}
				if (l != null && null != object)
				{
					l.onGetData(object.getList());
				}
			}
		}, lError);
	}

	/**
	 * Calls stop on the pending refresh listener, drops it and lowers the busy flag so a new
	 * refresh can start at once.
	 */
	protected void onCancelRefresh()
	{
		if (mlRefresh != null)
		{
			mlRefresh.stop();
			mlRefresh = null;
			mbRefreshing = false;
		}
	}

	protected void onCancelLoadNextPage()
	{
		if (mlGetNextPage != null)
		{
			mlGetNextPage.stop();
			mlGetNextPage = null;
			mbGettingNextPage = false;
		}
	}

	/**
	 * Nothing happens when no fragment is bound; a non-null message selects the fragment's message
	 * variant.
	 */
	protected void onRefreshComplete(final CharSequence s)
	{
		if (mfPullToRefresh != null)
		{
			mfPullToRefresh.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (null != s)
					{
						mfPullToRefresh.onRefreshComplete(s);
					} else
					{
						mfPullToRefresh.onRefreshComplete();
					}
				}
			});
		}
	}

	/**
	 * Delivered through the fragment's post queue, and only when both a fragment and an error
	 * listener are set.
	 */
	protected void onGetNextPageError(final int code, final String error)
	{
		if (mfPullToRefresh != null)
		{
			mfPullToRefresh.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (null != mlGetNextPageError)
					{
						mlGetNextPageError.onError(code, error);
					}
				}
			});
		}
	}

	protected void onRefreshError(final int code, final String error)
	{
		if (mfPullToRefresh != null)
		{
			mfPullToRefresh.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (null != mlRefreshError)
					{
						mlRefreshError.onError(code, error);
					}
				}
			});
		}
	}

	/**
	 * Posted through the fragment like every view update here, and does nothing until a refresh
	 * has created an adapter.
	 */
	public void notifyDataSetChanged()
	{
		if (mfPullToRefresh != null)
		{
			mfPullToRefresh.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (null != mAdapter)
					{
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * The adapter goes on the inner refreshable view, not on the pull-to-refresh wrapper around
	 * it.
	 */
	public void setAdapter(final ListAdapter adapter)
	{
		if (mfPullToRefresh != null)
		{
			mfPullToRefresh.post(new Runnable()
			{
				@Override
				public void run()
				{
					mfPullToRefresh.getPullToRefreshView()
							.getRefreshableView().setAdapter(adapter);
				}
			});
		}
	}
}
