/*
 * Shows paged results in a two-column grid inside the pull-to-refresh fragment, leaving all
 * fetching and paging to the shared calendar list controller. Only the view proxy is supplied
 * here. It inflates the shared list layout, wires that layout's load-more button to request the
 * following page, and hands the fragment the pull-to-refresh grid found under the list id after
 * fixing its column count at two.
 */
package com.android.yinweidao.ui.fragment.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.android.yinweidao.R;
import com.android.yinweidao.http.IList;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class CalendarGridViewController<T1, T2 extends IList<T1>>
				extends
				CalendarPullToRefreshAbsListViewController<GridView, T1, T2>
{

	public CalendarGridViewController(Class<T2> type, Context context, int pageSize)
	{
		super(type, context, pageSize);
	}

	protected FragmentPullToRefreshBase.PullToRefreshViewProxy<GridView> getPullToRefreshViewProxy()
	{
		return new FragmentPullToRefreshBase.PullToRefreshViewProxy<GridView>()
		{
			@Override
			public View createContentView(Context context,
					LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState)
			{
				View view = View.inflate(context, R.layout.common_grid_list, null);
				Button btnLoadMore = (Button) view
						.findViewById(R.id.btn_load_more);
				// A tap does nothing while a refresh or another next-page load is still running,
				// because onLoadNextPage checks both busy flags first.
				btnLoadMore.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onLoadNextPage();
					}
				});
				return view;
			}

			public PullToRefreshBase<GridView> getPullToRefreshView(
					View contentView)
			{
				PullToRefreshGridView ptrv = (PullToRefreshGridView) contentView
						.findViewById(R.id.list);
				ptrv.getRefreshableView().setNumColumns(2);
				return ptrv;
			}
		};
	}

}
