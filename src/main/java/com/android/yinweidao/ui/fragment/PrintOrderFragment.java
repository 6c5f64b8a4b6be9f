/*
 * Shows the user's print orders in two pull-to-refresh lists that share one header count. The list
 * under po_0_container requests status 0; the list under po_container sends an empty status. init
 * creates both child list fragments, gives each its own controller and adapter, and attaches both
 * in a single transaction. Each controller's page listener stores the response total in its own
 * counter. It writes that total into the header only while its container is visible. The po_btn
 * toggle swaps which container is visible and rewrites the header from the stored counter, with no
 * new request. Tapping a row in either list opens the order screen with that order's id.
 */
package com.android.yinweidao.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.adapter.PrintOrderListAdapter;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.data.LIPrintOrder;
import com.android.yinweidao.http.data.PrintOrderList;
import com.android.yinweidao.ui.activity.ActivityOrderInfo;
import com.android.yinweidao.ui.fragment.controller.AdapterProxy;
import com.android.yinweidao.ui.fragment.controller.FragmentPullToRefreshAbsListViewController;
import com.android.yinweidao.ui.fragment.controller.OnGetPageDataListener;
import com.android.yinweidao.ui.fragment.controller.PageParameterProxy;
import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;

public class PrintOrderFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG_PRINT_ORDER_LIST = "print_order_list_0";
	private static final String TAG_PRINT_ORDER_LIST_ALL = "print_order_list_";
	private View view;
	private AQuery aQuery;
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	/**
	 * Names ending in _0 belong to the status 0 (not-completed) list; the names without the suffix
	 * belong to the all-orders list.
	 */
	private FragmentPullToRefreshListView fList = null,fList_0 = null ;
	private FragmentPullToRefreshAbsListViewController<ListView, LIPrintOrder, PrintOrderList> ctrl_0 = null,ctrl =null;
	private PrintOrderListAdapter poAdapter_0 = null,poAdapter = null;
	/**
	 * Latest totals reported by each controller. They are kept so the toggle can show a count
	 * straight away.
	 */
	private int all_count = 0,not_complete_count = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_printorder, container, false);
		aQuery = new AQuery(view);
		init();
		return view;
	}
    private void init(){
    	// This fragment is the click listener; onClick below switches between the two lists.
    	aQuery.id(R.id.po_btn).clicked(this);
    	fm=getChildFragmentManager();
    	// The new controllers fill lists of their own, so their adapters are built afresh.
    	poAdapter_0 = poAdapter = null;
    	fList_0=new FragmentPullToRefreshListView();
    	initCtrl_0(fList_0);
    	fList = new FragmentPullToRefreshListView();
    	initCtrl(fList);
    	ft=fm.beginTransaction();
    	// Both replaces go in one transaction, so the two lists are attached together.
    	ft.replace(R.id.po_0_container, fList_0, TAG_PRINT_ORDER_LIST);
    	ft.replace(R.id.po_container, fList, TAG_PRINT_ORDER_LIST_ALL);
    	ft.commitAllowingStateLoss();
    }
	/**
	 * Refreshes only when both controllers exist, that is, after init has run.
	 */
	public void refresh() {
		if (ctrl != null && ctrl_0!=null) {
			ctrl.onRefresh();
			ctrl_0.onRefresh();
		}
	}
	/**
	 * Configures the status 0 list. Apart from the status value and the fields it writes, it
	 * matches initCtrl.
	 */
	private void initCtrl_0(FragmentPullToRefreshAdapterViewBase<ListView> f) {
		int pageSize = getResources().getInteger(
				R.integer.default_list_page_size);
		ctrl_0 = new FragmentPullToRefreshAbsListViewController<ListView, LIPrintOrder, PrintOrderList>(
				PullToRefreshBase.Mode.PULL_FROM_END, PrintOrderList.class, getActivity(),
				pageSize);

		ctrl_0.setUrl(getResString(R.string.api_address));
		ctrl_0.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ctrl_0.enableLastVisibleItemLoadMore(false);

		ctrl_0.setOnRefreshErrorListener(new OnErrorListener() {

			@Override
			public void onError(int ajaxStatusCode, String error) {
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
		});

		ctrl_0.setOnGetNextPageErrorListener(new OnErrorListener() {

			@Override
			public void onError(int ajaxStatusCode, String error) {
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
		});

		ctrl_0.setPageParameterProxy(new PageParameterProxy() {

			@Override
			public HashMap<String, Object> createPageParameters(int page,
					int pageSize) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(
						getResString(R.string.api_param_redirect),
						getResString(R.string.api_print_order_list));
				params.put(getResString(R.string.api_param_user_id), YinweidaoApp.getUserInfo()
						.getId());
				params.put(getResString(R.string.api_param_page), page);
				params.put(getResString(R.string.api_param_pagesize), pageSize);
				// Status 0 limits this list to the not-completed orders that the header wording
				// refers to.
				params.put(getResString(R.string.api_param_status), 0);
				return params;
			}
		});

		ctrl_0.setAdapterProxy(new AdapterProxy<LIPrintOrder>() {

			@Override
			public BaseAdapter createAdapter(Context context,
					List<LIPrintOrder> data) {
				// Built once and reused on later refreshes, so the list view keeps the same
				// adapter.
				if (poAdapter_0 == null) {
					poAdapter_0 = new PrintOrderListAdapter(context, data);
				}
				return poAdapter_0;
			}
		});
		
		ctrl_0.setOnGetPageDataListener(new OnGetPageDataListener<PrintOrderList>(){

			@Override
			public void onGetPageData(int page, PrintOrderList data) {
				// The total is stored even while this list is hidden, so showNotComplete can use
				// it after a switch.
				not_complete_count=data.getTotal();
				// The count is written to the header only while the not-completed view is shown.
				if(aQuery.id(R.id.po_0_container).getView().getVisibility() == View.VISIBLE){
					showNotComplete();
				}
			}
			
		});

		ctrl_0.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from this list's own adapter, not from the all-orders adapter.
				LIPrintOrder  liPrintOrder= (LIPrintOrder) poAdapter_0.getItem(position);
				Intent it = new Intent(getActivity(),ActivityOrderInfo.class);
				Bundle b = new Bundle();
				b.putString("order_id", liPrintOrder.getId());
				it.putExtras(b);
				startActivity(it);
			}
		});

		ctrl_0.bindFragmentPullToRefreshView(f);
		// Runs after binding, so the first load has a view to fill.
		ctrl_0.manualRefresh();
	
	}

	
	/**
	 * Configures the all-orders list in the same way as initCtrl_0. It writes the unsuffixed
	 * fields and all_count instead.
	 */
	private void initCtrl(FragmentPullToRefreshAdapterViewBase<ListView> f) {
		int pageSize = getResources().getInteger(
				R.integer.default_list_page_size);
		ctrl = new FragmentPullToRefreshAbsListViewController<ListView, LIPrintOrder, PrintOrderList>(
				PullToRefreshBase.Mode.PULL_FROM_END, PrintOrderList.class, getActivity(),
				pageSize);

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
				params.put(
						getResString(R.string.api_param_redirect),
						getResString(R.string.api_print_order_list));
				params.put(getResString(R.string.api_param_user_id), YinweidaoApp.getUserInfo()
						.getId());
				params.put(getResString(R.string.api_param_page), page);
				params.put(getResString(R.string.api_param_pagesize), pageSize);
				// This status value is the only request parameter that differs from the status 0
				// list.
				params.put(getResString(R.string.api_param_status), "");
				return params;
			}
		});

		ctrl.setAdapterProxy(new AdapterProxy<LIPrintOrder>() {

			@Override
			public BaseAdapter createAdapter(Context context,
					List<LIPrintOrder> data) {
				if (poAdapter == null) {
					poAdapter = new PrintOrderListAdapter(context, data);
				}
				return poAdapter;
			}
		});
		
		ctrl.setOnGetPageDataListener(new OnGetPageDataListener<PrintOrderList>(){

			@Override
			public void onGetPageData(int page, PrintOrderList data) {
				 // Shown only while the all-orders view is, so a header showing the not-completed
				 // view is not overwritten. showAll picks it up when the user switches.
				 all_count=data.getTotal();
				 if(aQuery.id(R.id.po_container).getView().getVisibility() == View.VISIBLE){
					 showAll();
				 }
			}
			
		});

		ctrl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LIPrintOrder  liPrintOrder= (LIPrintOrder) poAdapter.getItem(position);
				Intent it = new Intent(getActivity(),ActivityOrderInfo.class);
				Bundle b = new Bundle();
				b.putString("order_id", liPrintOrder.getId());
				it.putExtras(b);
				startActivity(it);
			}
		});

		ctrl.bindFragmentPullToRefreshView(f);
		ctrl.manualRefresh();
	}

	/**
	 * Writes the all-orders total and its label into the shared header.
	 */
	private void showAll(){
		aQuery.id(R.id.count_tv).text(all_count+"");
		aQuery.id(R.id.v_2).text("个订单");
	}
	/**
	 * Writes the not-completed total and its label into the same header views.
	 */
	private void showNotComplete(){
		aQuery.id(R.id.count_tv).text(not_complete_count+"");
		aQuery.id(R.id.v_2).text("个未完成订单");
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.po_btn:
			// The button text tells which list is current. If it reads all_order, the status 0
			// list is showing, and a press switches to all orders. The press then relabels the
			// button no_complete_order, so the next press switches back.
			if(aQuery.id(R.id.po_btn).getText().equals(getResources().getString(R.string.all_order))){
				aQuery.id(R.id.po_btn).text(getResources().getString(R.string.no_complete_order));
				aQuery.id(R.id.po_container).visibility(View.VISIBLE);
				// GONE rather than INVISIBLE, so the hidden list takes up no layout space.
				aQuery.id(R.id.po_0_container).visibility(View.GONE);
				showAll();
			}else{
				aQuery.id(R.id.po_btn).text(getResources().getString(R.string.all_order));
				aQuery.id(R.id.po_container).visibility(View.GONE);
				aQuery.id(R.id.po_0_container).visibility(View.VISIBLE);
				showNotComplete();
			}
			break;
		}
	}
}
