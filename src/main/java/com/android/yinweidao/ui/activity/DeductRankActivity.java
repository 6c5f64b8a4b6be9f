/*
 * Shows a points ranking for the user's city together with the user's own rank, and lets the user
 * share that rank. init looks up the city name through CityDAO, creates a pull-to-refresh list
 * fragment, configures a paging controller for it and then adds the fragment with a replace
 * transaction. The controller builds the request parameters, creates the adapter and passes each
 * page's data back. There the user's rank is copied into num, both for display and for the share
 * text. Pulling from the end is enabled at first and is set to DISABLED once the adapter is
 * created.
 */
package com.android.yinweidao.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.adapter.DeductRankListAdapter;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.db.CityDAO;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.data.DeductRankList;
import com.android.yinweidao.http.data.LIDeductRank;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshAdapterViewBase;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshListView;
import com.android.yinweidao.ui.fragment.controller.AdapterProxy;
import com.android.yinweidao.ui.fragment.controller.FragmentPullToRefreshAbsListViewController;
import com.android.yinweidao.ui.fragment.controller.OnGetPageDataListener;
import com.android.yinweidao.ui.fragment.controller.PageParameterProxy;
import com.android.yinweidao.util.TitleUtil;
import com.android.yinweidao.util.WechatSDK;
import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;

/** 积分排行榜 */
public class DeductRankActivity extends BaseFragmentActivity
		implements
			View.OnClickListener {
	/**
	 * Tag given to the list fragment in the replace transaction, so the fragment can be found by
	 * this tag later.
	 */
	private static final String TAG_DEDUCT_RANK_LIST = "deduct_rank_list";
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	private FragmentPullToRefreshListView fList = null;
	/**
	 * Typed by list view, by item type LIDeductRank and by page response DeductRankList. It is
	 * created and fully configured in initController.
	 */
	private FragmentPullToRefreshAbsListViewController<ListView, LIDeductRank, DeductRankList> ctrl = null;
	private DeductRankListAdapter adapter = null;
	private Bitmap bitmap;
	private String city;
	/**
	 * Holds the user's rank text from the latest page response. It stays empty until the first
	 * page arrives, so sharing before then puts an empty rank into the message.
	 */
	private String num = "";
	private CityDAO dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deductrank);
		init();
	}

	private void init() {
		TitleUtil.setTitle(this, "积分", "排行榜", 1);
		aQuery.id(R.id.ded_share_btn).clicked(this);
		dao = new CityDAO(this);
		// The city name is read once here and used for both the header and the share message.
		city = dao.findCity(YinweidaoApp.getUserInfo().getCityID()).getFdName();
		aQuery.id(R.id.dr_city).text(city);
		/* 使用FragmentPullToRefreshListView显示排行榜列表 */
		fm = getSupportFragmentManager();
		fList = new FragmentPullToRefreshListView();
		/* 会在该方法调用ctrl.manualRefresh();方法，自动加载列表数据 */
		initController(fList);
		// The fragment is attached after the controller has been bound to it and the refresh
		// requested. commitAllowingStateLoss lets the commit go ahead even if the activity state
		// was already saved.
		ft = fm.beginTransaction();
		ft.replace(R.id.deductrank_container, fList, TAG_DEDUCT_RANK_LIST);
		ft.commitAllowingStateLoss();
	}

	private void initController(FragmentPullToRefreshAdapterViewBase<ListView> f) {
		/* 获取默认的列表页码条目数量值 */
		int pageSize = getResources().getInteger(R.integer.default_list_page_size);
		/* 一、创建/设置分页控制器 */
		ctrl = new FragmentPullToRefreshAbsListViewController<ListView, LIDeductRank, DeductRankList>(
				PullToRefreshBase.Mode.PULL_FROM_END, DeductRankList.class, this, pageSize);
		/* 1.1、分页rest API地址 */
		ctrl.setUrl(getResString(R.string.api_address));
		/* 1.2、设置刷新模式 */
		ctrl.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Scrolling to the last visible item does not load more; only the pull gesture from the
		// end does.
		ctrl.enableLastVisibleItemLoadMore(false);
		/* 1.3、设置刷新时的错误回调接口 */
		ctrl.setOnRefreshErrorListener(new OnErrorListener() {
			public void onError(int ajaxStatusCode, String error) {
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
		});
		/* 1.4、设置加载下一页时的错误回调接口 */
		ctrl.setOnGetNextPageErrorListener(new OnErrorListener() {
			public void onError(int ajaxStatusCode, String error) {
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
		});
		/* 1.5、设置页码参数代理 */
		ctrl.setPageParameterProxy(new PageParameterProxy() {
			// page and pageSize are not used, so every request carries the same three parameters:
			// the redirect target, the user id and the city id.
			public HashMap<String, Object> createPageParameters(int page, int pageSize) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(getResString(R.string.api_param_redirect),
						getResString(R.string.api_deduct_rank_list));
				params.put(getResString(R.string.api_param_user_id), YinweidaoApp
						.getUserInfo().getId());
				params.put(getResString(R.string.api_param_cityid), YinweidaoApp
						.getUserInfo().getCityID());
				return params;
			}
		});
		/* 1.6、设置列表适配器数据代理 */
		ctrl.setAdapterProxy(new AdapterProxy<LIDeductRank>() {
			public BaseAdapter createAdapter(Context context, List<LIDeductRank> list) {
				// The adapter is built once and reused on later calls. Creating it also disables
				// pull-to-refresh, so no further pages are requested by pulling after the first
				// load.
				if (adapter == null) {
					adapter = new DeductRankListAdapter(context, list);
					/* 创建适配器后就禁用下拉刷新 */
					ctrl.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				return adapter;
			}
		});
		/* 1.7、获取列表API请求成功后的数据回调接口 */
		ctrl.setOnGetPageDataListener(new OnGetPageDataListener<DeductRankList>() {
			public void onGetPageData(int page, DeductRankList data) {
				// When the rank equals the no-rank marker, view v3 is hidden, but the rank text is
				// still written into dr_num.
				if(data.getMyrank().equals("无排名")){
					aQuery.id(R.id.v3).visibility(View.GONE);
				}
				// Kept in num so that onClick can put it into the share text.
				num = data.getMyrank()+"";
				aQuery.id(R.id.dr_num).text(num);
			}
		});
		/* 二、绑定下拉刷新控件 */
		ctrl.bindFragmentPullToRefreshView(f);
		/* 三、自动刷新列表，请求一页数据 */
		ctrl.manualRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ded_share_btn :
				// The launcher icon is decoded on each click and used as the share thumbnail.
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				// The message joins city and num; with num "5" it ends in "第5位".
				WechatSDK.getInstance().shareWeb(this,
						"http://wap.foodapp.example/share",
						"美食家证明  我在"+city+"的排名是第"+num+"位",
							"", bitmap, 1);
				break;
		}
	}
}
