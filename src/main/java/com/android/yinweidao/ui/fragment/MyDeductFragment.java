/*
 * Shows the user's deduct records in a paged pull-to-refresh list hosted inside this fragment's
 * layout. init creates the list fragment, configures a controller for it, then places it in the
 * container through the activity's fragment manager. The controller receives the API address and
 * two proxies, one building each page's request parameters and one supplying the adapter. It also
 * gets error listeners that show a network-error toast, and a listener that writes a figure from
 * each loaded page into a header view. The first load starts once setup is complete.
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
import com.android.yinweidao.adapter.DeductListAdapter;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.data.DeductList;
import com.android.yinweidao.http.data.LIDeduct;
import com.android.yinweidao.ui.fragment.controller.AdapterProxy;
import com.android.yinweidao.ui.fragment.controller.FragmentPullToRefreshAbsListViewController;
import com.android.yinweidao.ui.fragment.controller.OnGetPageDataListener;
import com.android.yinweidao.ui.fragment.controller.PageParameterProxy;
import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;

public class MyDeductFragment extends BaseFragment {

	private static final String TAG_MY_DEDUCT_LIST = "my_deduct_list";

	private View view;
	private AQuery aQuery;

	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	
	private FragmentPullToRefreshListView fList = null;
	private FragmentPullToRefreshAbsListViewController<ListView, LIDeduct, DeductList> ctrl = null;
	private DeductListAdapter deductAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_deduct, container, false);


		aQuery = new AQuery(view);
		init();

		return view;
	}

	private void init() {
		fm = getActivity().getSupportFragmentManager();

		fList = new FragmentPullToRefreshListView();
		// The new controller fills a list of its own, so its adapter is built afresh.
		deductAdapter = null;
		initDeductListController(fList);
		
		ft = fm.beginTransaction();
		ft.replace(R.id.deduct_container, fList, TAG_MY_DEDUCT_LIST);
		// commitAllowingStateLoss lets the replace go through even after the activity has saved
		// its state. The cost is that this transaction may be lost if that state is restored.
		ft.commitAllowingStateLoss();
	}

	private void initDeductListController(
			FragmentPullToRefreshAdapterViewBase<ListView> f) {
		// A single page size is read from resources, given to the controller, and passed back in
		// each createPageParameters call.
		final int pageSize = getResources().getInteger(R.integer.default_list_page_size);
		ctrl = new FragmentPullToRefreshAbsListViewController<ListView, LIDeduct, DeductList>(
				PullToRefreshBase.Mode.PULL_FROM_END, DeductList.class, getActivity(), pageSize);
		ctrl.setUrl(getResString(R.string.api_address));
		ctrl.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ctrl.enableLastVisibleItemLoadMore(false);
		ctrl.setOnRefreshErrorListener(new OnErrorListener() {

			@Override
			public void onError(int ajaxStatusCode, String error) {
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
		});
		ctrl.setOnGetNextPageErrorListener(new OnErrorListener() {

			@Override
			public void onError(int ajaxStatusCode, String error) {
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
		});

		ctrl.setPageParameterProxy(new PageParameterProxy() {

			@Override
			public HashMap<String, Object> createPageParameters(int page,
					int pageSize) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Each request names the deduct-list endpoint and the current user, plus the page
				// and size. For example, with a size of 10, page 2 sends page=2 and pagesize=10.
				params.put(getResString(R.string.api_param_redirect),
						getResString(R.string.api_deduct_list));
				params.put(getResString(R.string.api_param_user_id),
						YinweidaoApp.getUserInfo().getId());
				params.put(getResString(R.string.api_param_page), page);
				params.put(getResString(R.string.api_param_pagesize), pageSize);

				return params;
			}
		});
		ctrl.setAdapterProxy(new AdapterProxy<LIDeduct>() {

			@Override
			public BaseAdapter createAdapter(Context context, List<LIDeduct> data) {
				// Only the controller's first call builds the adapter. Later calls return that same
				// instance, bound to the controller's data list.
				if (deductAdapter == null) {
					deductAdapter = new DeductListAdapter(context, data);
				}
				return deductAdapter;
			}
		});
		
		ctrl.setOnGetPageDataListener(new OnGetPageDataListener<DeductList>(){

			@Override
			public void onGetPageData(int page, DeductList data) {
				// Runs for every loaded page and overwrites the shown value each time, so the
				// figure always comes from the latest response.
				aQuery.id(R.id.count_more).text(data.getMyrwmoney()+"");
			}
		});
		// The view is bound and the refresh started only after every proxy and listener has been
		// set, so the first request already uses them.
		ctrl.bindFragmentPullToRefreshView(f);
		ctrl.manualRefresh();
	}
}
