/*
 * Shows paged results in a single-column list inside the pull-to-refresh fragment, with all
 * fetching, page merging and error delivery done by the shared calendar list controller. Its view
 * proxy inflates the same layout the grid variant uses and connects the load-more button to the
 * next-page request. It then returns the view under the list id as the pull-to-refresh list that
 * the fragment drives.
 */
package com.android.yinweidao.ui.fragment.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.android.yinweidao.R;
import com.android.yinweidao.http.IList;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CalendarListViewController<T1, T2 extends IList<T1>>
        extends CalendarPullToRefreshAbsListViewController<ListView, T1, T2>
{

    public CalendarListViewController(Class<T2> type, Context context, int pageSize)
    {
        super(type, context, pageSize);
    }

    protected FragmentPullToRefreshBase.PullToRefreshViewProxy<ListView> getPullToRefreshViewProxy()
    {
        return new FragmentPullToRefreshBase.PullToRefreshViewProxy<ListView>()
        {
            @Override
            public View createContentView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                View view = View.inflate(context, R.layout.common_grid_list, null);
                Button btnLoadMore = (Button) view.findViewById(R.id.btn_load_more);
                // The click goes through onLoadNextPage, so it is ignored while a refresh or an
                // earlier next-page load has not finished.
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

            // Unlike the grid variant, no column count is set; the refreshable view is returned as
            // found.
            public PullToRefreshBase<ListView> getPullToRefreshView(View contentView)
            {
                return (PullToRefreshListView) contentView.findViewById(R.id.list);
            }
        };
    }

}
