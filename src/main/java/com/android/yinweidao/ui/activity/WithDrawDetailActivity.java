/*
 * Shows the user's withdrawal records in a pull-to-refresh list fragment driven by a paging
 * controller. init creates the fragment, binds the controller to it and starts the first load. It
 * then puts the fragment into the container under a tag. The controller asks PageParameterProxy
 * for each page's request parameters and AdapterProxy for the list adapter. It reports each loaded
 * page to OnGetPageDataListener, and the nested adapter draws rows from the data list it was
 * handed.
 */
package com.android.yinweidao.ui.activity;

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
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.data.LIWithDrawDetail;
import com.android.yinweidao.http.data.WithDrawDetailList;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshAdapterViewBase;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshListView;
import com.android.yinweidao.ui.fragment.controller.AdapterProxy;
import com.android.yinweidao.ui.fragment.controller.FragmentPullToRefreshAbsListViewController;
import com.android.yinweidao.ui.fragment.controller.OnGetPageDataListener;
import com.android.yinweidao.ui.fragment.controller.PageParameterProxy;
import com.android.yinweidao.util.TitleUtil;
import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;

/**
 * 提现明细：分页列出当前用户的提现申请，拉到底部加载下一页。
 */
public class WithDrawDetailActivity extends BaseFragmentActivity {
	/**
	 * Tag of the list fragment; replace removes any fragment already in the container.
	 */
	private static final String TAG_WITHDRAW_DETAIL_LIST = "withdraw_detail_list";
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	private FragmentPullToRefreshListView fList = null;
	/**
	 * Generic arguments: the list view type, the row type LIWithDrawDetail and the page reply type
	 * WithDrawDetailList.
	 */
	private FragmentPullToRefreshAbsListViewController<ListView, LIWithDrawDetail, WithDrawDetailList> ctrl = null;
	private WithDrawDetailAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawdetail);
		init();
	}

	private void init() {
		TitleUtil.setTitle(this, "提现明细");
		fm = getSupportFragmentManager();
		fList = new FragmentPullToRefreshListView();
		initController(fList);
		ft = fm.beginTransaction();
		ft.replace(R.id.withdraw_container, fList, TAG_WITHDRAW_DETAIL_LIST);
		// Unlike commit, this does not throw if the activity state was already saved, but the
		// change may then be lost on restore.
		ft.commitAllowingStateLoss();
	}

	private void initController(FragmentPullToRefreshAdapterViewBase<ListView> f) {
		// The page size comes from resources and is passed to the controller, which hands it back
		// in createPageParameters.
		final int pageSize = getResources().getInteger(R.integer.default_list_page_size);
		ctrl = new FragmentPullToRefreshAbsListViewController<ListView, LIWithDrawDetail, WithDrawDetailList>(
				PullToRefreshBase.Mode.PULL_FROM_END, WithDrawDetailList.class, this, pageSize);
		ctrl.setUrl(getResString(R.string.api_address));
		ctrl.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ctrl.enableLastVisibleItemLoadMore(false);
		// A failed refresh and a failed next page show the same long toast.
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
			public HashMap<String, Object> createPageParameters(int page, int pageSize) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_withdraw_list));
				params.put(getResString(R.string.api_param_user_id), YinweidaoApp.getUserInfo().getId());
				params.put(getResString(R.string.api_param_page), page);
				params.put(getResString(R.string.api_param_pagesize), pageSize);
				return params;
			}
		});
		ctrl.setAdapterProxy(new AdapterProxy<LIWithDrawDetail>() {
			@Override
			public BaseAdapter createAdapter(Context context, List<LIWithDrawDetail> data) {
				// The adapter is built once and reused, and it keeps the first data list it got;
				// any later list passed here is ignored.
				if (adapter == null) {
					adapter = new WithDrawDetailAdapter(context, data);
				}
				return adapter;
			}
		});
		ctrl.setOnGetPageDataListener(new OnGetPageDataListener<WithDrawDetailList>() {
			@Override
			public void onGetPageData(int page, WithDrawDetailList data) {
				// Only the first page tells whether there is any record at all.
				if (data != null && page == getResInt(R.integer.api_const_list_start_page_index)
						&& data.getTotal() == 0) {
					// Only the start page with total 0 shows this; an empty later page or a null
					// reply does not.
					showToast("暂无提现记录", Toast.LENGTH_SHORT);
				}
			}
		});
		ctrl.bindFragmentPullToRefreshView(f);
		// Starts loading the first page into the fragment just bound.
		ctrl.manualRefresh();
	}

	/**
	 * Numbered rows of withdrawal requests: number, amount with its approval state, and date.
	 */
	private static class WithDrawDetailAdapter extends BaseAdapter {
		/**
		 * The list given at construction; getCount and getView read it on each call, so changes to
		 * it show after notifyDataSetChanged.
		 */
		private List<LIWithDrawDetail> data;
		private LayoutInflater inflater;

		public WithDrawDetailAdapter(Context context, List<LIWithDrawDetail> data) {
			this.data = data;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list gives an empty list view instead of failing.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			AQuery aQuery;
			// The AQuery wrapper is stored in the row's tag, so a recycled row reuses it instead
			// of wrapping the view again.
			if (v == null) {
				v = inflater.inflate(R.layout.item_withdrawdetaillist, null);
				aQuery = new AQuery(v);
				v.setTag(aQuery);
			} else {
				aQuery = (AQuery) v.getTag();
			}
			LIWithDrawDetail item = data.get(position);
			// Row numbers start at 1: position 0 shows "1".
			aQuery.id(R.id.withdraw_num).text((position + 1) + "");
			// Example: value 100 with approve "1" shows "100（已通过）".
			aQuery.id(R.id.withdraw_count).text(item.getFdValue() + approveText(item.getFdApprove()));
			aQuery.id(R.id.withdraw_date).text(item.getFdCreateDate());
			return v;
		}

		/**
		 * "0" is waiting for review, "1" approved, "2" refused; any other value is shown as sent.
		 */
		private String approveText(String approve) {
			// Null or empty state adds nothing, so only the amount shows.
			if (approve == null || approve.length() == 0) {
				return "";
			}
			if ("0".equals(approve)) {
				return "（审核中）";
			} else if ("1".equals(approve)) {
				return "（已通过）";
			} else if ("2".equals(approve)) {
				return "（未通过）";
			}
			return "（" + approve + "）";
		}
	}
}
