/*
 * Shows a popularity ranking list for the user's city. It looks up the city name, puts a
 * pull-to-refresh list fragment into the container and configures a paging controller. The
 * controller posts fixed request parameters to the API address, builds the list adapter once and
 * reports the user's own rank from each page response. The share button sends a web share through
 * WechatSDK, using text built from the stored city name and rank. The controller is fully
 * configured and bound to the fragment before manualRefresh starts the first load.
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
import com.android.yinweidao.adapter.PopularRankListAdapter;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.db.CityDAO;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.data.LIPopularRank;
import com.android.yinweidao.http.data.PopularRankList;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshAdapterViewBase;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshListView;
import com.android.yinweidao.ui.fragment.controller.AdapterProxy;
import com.android.yinweidao.ui.fragment.controller.FragmentPullToRefreshAbsListViewController;
import com.android.yinweidao.ui.fragment.controller.OnGetPageDataListener;
import com.android.yinweidao.ui.fragment.controller.PageParameterProxy;
import com.android.yinweidao.util.TitleUtil;
import com.android.yinweidao.util.WechatSDK;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;

/**
 * 人气排行榜
 */
public class PopularRankActivity extends BaseFragmentActivity implements View.OnClickListener {
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	private FragmentPullToRefreshListView fList = null;
	private FragmentPullToRefreshAbsListViewController<ListView, LIPopularRank, PopularRankList> ctrl = null;
	private static final String TAG_POPULAR_RANK_LIST = "popular_rank_list";
	private PopularRankListAdapter adapter = null;
	private Bitmap bitmap;
	private CityDAO dao;
	/**
	 * city and myRank start empty, so a share made before the first response carries empty city or
	 * rank text.
	 */
	private String city = "";
	private String myRank = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popularrank);
		init();
	}

	private void init(){
		TitleUtil.setTitle(this, "帮助", "排行榜", 1);
		aQuery.id(R.id.pop_share_btn).clicked(this); 
		dao = new CityDAO(this);
		city = dao.findCity(YinweidaoApp.getUserInfo().getCityID()).getFdName();
		aQuery.id(R.id.pr_city).text(city);
		fm = getSupportFragmentManager();
		fList = new FragmentPullToRefreshListView();
		initController(fList);

		ft = fm.beginTransaction();
		ft.replace(R.id.popularrank_container, fList, TAG_POPULAR_RANK_LIST);
		// commitAllowingStateLoss commits even after the activity has saved its state, at the
		// price of losing this transaction if that state is later restored.
		ft.commitAllowingStateLoss();
	}
	@SuppressWarnings("unchecked")
	private void initController(FragmentPullToRefreshAdapterViewBase<ListView> f){
		// The page size reaches the controller, but createPageParameters ignores both page and
		// pageSize, so every request sends the same three parameters.
		final int pageSize = getResources().getInteger(R.integer.default_list_page_size);
		ctrl = new FragmentPullToRefreshAbsListViewController<ListView, LIPopularRank, PopularRankList>(PullToRefreshBase.Mode.PULL_FROM_END, PopularRankList.class, this, pageSize);
		ctrl.setUrl(getResString(R.string.api_address));
		ctrl.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Loading on reaching the last visible item is turned off, so more data could only come
		// from pulling at the end of the list.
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
		// 构建参数
		ctrl.setPageParameterProxy(new PageParameterProxy() {
			@Override
			public HashMap<String, Object> createPageParameters(int page, int pageSize) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_popular_rank_list));
				params.put(getResString(R.string.api_param_user_id), YinweidaoApp.getUserInfo().getId());
				params.put(getResString(R.string.api_param_cityid), YinweidaoApp.getUserInfo().getCityID());
				return params;
			}
		});
		// ListView 适配器代理
		ctrl.setAdapterProxy(new AdapterProxy<LIPopularRank>() {
			@Override
			public BaseAdapter createAdapter(Context context, List<LIPopularRank> data) {
				// The adapter is built only once and reused for later data. On that first build
				// the pull mode is switched to DISABLED, so after the first list arrives no
				// further pulls can load more.
				if (adapter == null) {
					adapter = new PopularRankListAdapter(context, data);
					ctrl.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				return adapter;
			}
		});
		ctrl.setOnGetPageDataListener(new OnGetPageDataListener<PopularRankList>(){
			@Override
			public void onGetPageData(int page, PopularRankList data) {
				// The rank is kept for the share text. When it equals the no-rank marker string,
				// the v3 view is hidden.
				myRank = data.getMyrank();
				aQuery.id(R.id.pr_num).text(myRank);
				if(data.getMyrank().equals("无排名")){
					aQuery.id(R.id.v3).visibility(View.GONE);
				}
			}
		});
		ctrl.bindFragmentPullToRefreshView(f);
		// Runs last, after all listeners and proxies are set and the fragment is bound, so the
		// first response is handled by them.
		ctrl.manualRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_share_btn:
			// The launcher icon is decoded on every tap and used as the share thumbnail.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			WechatSDK.getInstance().shareWeb(this, "http://wap.printshop.example/share", "彩页坊证明我所帮忙的朋友总数在"+city+"中排名为第"+myRank+"位", "", bitmap,1);
			break;
		default:
			break;
		}
	}
}
