/*
 * Shows the user's popularize records in a paged pull-to-refresh list placed inside this
 * fragment's layout, along with two header counts. init builds the list fragment, sets up its
 * controller and swaps the fragment into the container. The controller loads pages from the API
 * address using parameters from one proxy and takes its adapter from a second proxy. It reports
 * each page to a listener that updates both counts. Refresh and next-page failures each show a
 * toast, and the first load starts once setup is done.
 */
package com.android.yinweidao.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.adapter.PopularListAdapter;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.data.LIPopular;
import com.android.yinweidao.http.data.PopularList;
import com.android.yinweidao.ui.fragment.controller.AdapterProxy;
import com.android.yinweidao.ui.fragment.controller.FragmentPullToRefreshAbsListViewController;
import com.android.yinweidao.ui.fragment.controller.OnGetPageDataListener;
import com.android.yinweidao.ui.fragment.controller.PageParameterProxy;
import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;

public class MyPopularizeFragment extends BaseFragment {

	private static final String TAG_MY_POPULARIZE_LIST = "my_popularize_list";

	private View view;
	private AQuery aQuery;
	private int sum;

	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	
	private FragmentPullToRefreshListView fList = null;
	private FragmentPullToRefreshAbsListViewController<ListView, LIPopular, PopularList> ctrl = null;
	private PopularListAdapter popularAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_popular, container, false);


		aQuery = new AQuery(view);
		init();

		return view;
	}

	private void init() {
		fm = getActivity().getSupportFragmentManager();
		
		fList = new FragmentPullToRefreshListView();
		// The new controller fills a list of its own, so its adapter is built afresh.
		popularAdapter = null;
		initPopularizeListController(fList);
		
		ft = fm.beginTransaction();
		ft.replace(R.id.popular_container, fList, TAG_MY_POPULARIZE_LIST);
		// Committing while allowing state loss means the swap is not refused after the activity
		// has saved its state, though it may then be dropped when that state is restored.
		ft.commitAllowingStateLoss();
	}

	
	private void initPopularizeListController(
			FragmentPullToRefreshAdapterViewBase<ListView> f) {
		final int pageSize = getResources().getInteger(R.integer.default_list_page_size);
		ctrl = new FragmentPullToRefreshAbsListViewController<ListView, LIPopular, PopularList>(
				PullToRefreshBase.Mode.PULL_FROM_END, PopularList.class, getActivity(), pageSize);
		ctrl.setUrl(getResString(R.string.api_address));
		ctrl.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ctrl.enableLastVisibleItemLoadMore(false);
		ctrl.setOnRefreshErrorListener(new OnErrorListener() {

			@Override
			public void onError(int ajaxStatusCode, String error) {
				// Each error toast puts a fixed label before the network-error text to say which
				// request failed. The status code and error string are not shown.
				showToast("请求失败OnRefreshError = "
						+ getResString(R.string.tips_network_error), Toast.LENGTH_LONG);
			}
		});
		ctrl.setOnGetNextPageErrorListener(new OnErrorListener() {

			@Override
			public void onError(int ajaxStatusCode, String error) {
				showToast("请求失败OnGetNextPageError = "
						+ getResString(R.string.tips_network_error), Toast.LENGTH_LONG);
			}
		});

		ctrl.setPageParameterProxy(new PageParameterProxy() {

			@Override
			public HashMap<String, Object> createPageParameters(int page,
					int pageSize) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Uses the same parameter set as the deduct list, but points at the popular-list
				// endpoint.
				params.put(getResString(R.string.api_param_redirect),
						getResString(R.string.api_popular_list));
				params.put(getResString(R.string.api_param_user_id),
						YinweidaoApp.getUserInfo().getId() + "");
				params.put(getResString(R.string.api_param_page), page);
				params.put(getResString(R.string.api_param_pagesize), pageSize);
				return params;
			}
		});
		ctrl.setAdapterProxy(new AdapterProxy<LIPopular>() {

			@Override
			public BaseAdapter createAdapter(Context context, List<LIPopular> data) {
				// Built once for each controller; later calls reuse the adapter bound to its data list.
				if (popularAdapter == null) {
					popularAdapter = new PopularListAdapter(context, data);
				}
				return popularAdapter;
			}
		});
		
		ctrl.setOnGetPageDataListener(new OnGetPageDataListener<PopularList>(){

			@Override
			public void onGetPageData(int page, PopularList data) {
				// Both counts are rewritten from each loaded page, so they show the total and
				// extend number from the latest response.
				aQuery.id(R.id.count_had).text(data.getTotal()+"");
				aQuery.id(R.id.count_more).text(data.getExtendnums()+"");
			}
		});
		// Binding and the first refresh come last, after all proxies and listeners are in place.
		ctrl.bindFragmentPullToRefreshView(f);
		ctrl.manualRefresh();
	}
}
