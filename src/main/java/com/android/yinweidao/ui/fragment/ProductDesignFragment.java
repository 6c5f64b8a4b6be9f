/*
 * Shows the current user's jobs in a two-column pull-to-refresh grid, hosted as a child fragment
 * and loaded page by page from the API through a list controller. init builds the grid, and
 * initProductDesignListController configures the controller's request parameters, adapter and
 * click handlers. It then binds the controller to the grid and starts the first load, before the
 * grid is committed into the container. A tap opens the calendar screen for that job. A long press
 * stores the item's position in longClickedPos, which showMyDialog, its confirm button and
 * RemoveHelper all read back from the shared adapter. Deletion is offered only when the job's
 * creator ID matches the current user, and a successful reply removes the item and reloads the
 * list.
 */
package com.android.yinweidao.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.adapter.ProductDesignListAdapter;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.BaseResult;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.http.data.JobList;
import com.android.yinweidao.http.data.LIJob;
import com.android.yinweidao.ui.activity.ActivityDesignCalendar;
import com.android.yinweidao.ui.dialog.CustomDialog;
import com.android.yinweidao.ui.fragment.controller.AdapterProxy;
import com.android.yinweidao.ui.fragment.controller.FragmentPullToRefreshAbsListViewController;
import com.android.yinweidao.ui.fragment.controller.PageParameterProxy;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDesignFragment extends BaseFragment{
	
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	private FragmentPullToRefreshGridView fGrid = null;
	private FragmentPullToRefreshAbsListViewController<GridView, LIJob, JobList> ctrl = null;
	private ProductDesignListAdapter adapter = null;
	private View view;
	private AQuery aQuery;
	/**
	 * Index into adapter.getData(), written by the long-click handler and read later by the dialog
	 * and by the delete reply.
	 */
	private int longClickedPos;
	private CustomDialog dialog;
	private static final String TAG_PRODUCY_DESIGN_LIST = "product_design_list";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_productdesign,
				container, false);
		aQuery = new AQuery(view);
		init();
		return view;
	}
	
	private void init() {
		// A child fragment manager is used because the grid is nested inside this fragment's own
		// container view.
		fm = getChildFragmentManager();
		fGrid = new FragmentPullToRefreshGridView();
		fGrid.setNumberColumns(2);
		// The new controller fills a list of its own, so its adapter is built afresh.
		adapter = null;
		initProductDesignListController(fGrid);
		ft = fm.beginTransaction();
		ft.replace(R.id.product_design_container, fGrid, TAG_PRODUCY_DESIGN_LIST);
		// Unlike commit, this does not throw if the activity has already saved its state, but the
		// change can then be lost on restore.
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Does nothing until init has built the controller.
	 */
	public void refresh() {
		if (ctrl != null) {
			ctrl.onRefresh();
		}
	}
	
	/**
	 * 列表控制器
	 */
	private void initProductDesignListController(final FragmentPullToRefreshAdapterViewBase<GridView> pullToRefreshView) {
		// The same page size goes to the controller and comes back as the pageSize argument of
		// createPageParameters.
		final int pageSize = getResources().getInteger(R.integer.default_list_page_size);
		ctrl = new FragmentPullToRefreshAbsListViewController<GridView, LIJob, JobList>(
				PullToRefreshBase.Mode.PULL_FROM_END, JobList.class, getActivity(), pageSize);
		ctrl.setUrl(getResString(R.string.api_address));
		ctrl.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ctrl.enableLastVisibleItemLoadMore(false);
		// 设置错误时显示
		ctrl.setOnRefreshErrorListener(new OnErrorListener() {
			@Override
			public void onError(int ajaxStatusCode, String error) {
				// Refresh errors and next-page errors are handled the same way, with a long
				// network-error toast.
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
		});

		ctrl.setOnGetNextPageErrorListener(new OnErrorListener() {
			@Override
			public void onError(int ajaxStatusCode, String error) {
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
		});
		// 为控制器设置页面的参数构造器对象
		ctrl.setPageParameterProxy(new PageParameterProxy() {
			/**
			 * 用于创建页面参数
			 */
			@Override
			public HashMap<String, Object> createPageParameters(int page,
					int pageSize) {
				// Each page request names the job-list entry, the current user's ID, the page and
				// page size supplied by the controller, and a status that is always 1.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(getResString(R.string.api_param_redirect),
						getResString(R.string.api_job_list));
				params.put(getResString(R.string.api_param_user_id),
						YinweidaoApp.getUserInfo().getId());
				params.put(getResString(R.string.api_param_page), page);
				params.put(getResString(R.string.api_param_pagesize), pageSize);
				params.put(getResString(R.string.api_param_status), 1);
				return params;
			}
		});
		ctrl.setAdapterProxy(new AdapterProxy<LIJob>() {
			@Override
			public BaseAdapter createAdapter(Context ctx, List<LIJob> data) {
					// The adapter is created once for each controller and reused on its later
					// refreshes, so the click handlers below always read from the same instance.
					if (adapter == null) {
						adapter = new ProductDesignListAdapter(
								ctx, data);
					}
				return adapter;
			}
		});
		ctrl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Before the controller first calls createAdapter, adapter is null and taps are
				// ignored.
				if (adapter != null) {
					LIJob liJob = (LIJob) adapter.getItem(position);
					Intent it = new Intent(getActivity(), ActivityDesignCalendar.class);
					Bundle b = new Bundle();
					// The job ID reaches the calendar activity under the key "tid".
					b.putString("tid", liJob.getId());
					it.putExtras(b);
					getActivity().startActivity(it);
				}
			}
		});
		ctrl.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(adapter != null){
					longClickedPos = position;
					showMyDialog();
				}
				// Returning true marks the long press as consumed, whether or not a dialog was
				// shown.
				return true;
			}
		});
		// 绑定FragmentPullToRefreshView
		ctrl.bindFragmentPullToRefreshView(pullToRefreshView);
		// 手动刷新
		ctrl.manualRefresh();
	}
	
	private void showMyDialog(){
		dialog = new CustomDialog(getActivity()); 
		LIJob job = adapter.getData().get(longClickedPos);
		// Only the job's creator gets the confirm-and-cancel delete dialog. Anyone else gets a
		// notice with a single confirm button that just closes it.
		if(job.getFdCreaterID().equals(YinweidaoApp.getUserInfo().getId())){
			dialog.setTitle("确定要删除该任务吗？");  
			dialog.setYesButton("确认", new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int whichButton) {   
					RemoveHelper resultHelper = new RemoveHelper();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put(getResString(R.string.api_param_task_user_id), YinweidaoApp.getUserInfo().getId());
					// The job is read again at the stored position when the user confirms, not
					// taken from the dialog's creation.
					LIJob liJob = adapter.getData().get(longClickedPos);
					params.put(getResString(R.string.api_param_coopid), liJob.getId());
					params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_entry_deletejob));
					HttpHelper helper = new HttpHelper(getActivity());
					helper.setUrl(getResString(R.string.api_address));
					// One RemoveHelper serves as both the success and the error listener, and the
					// reply arrives as a raw String for it to parse.
					helper.post(params, String.class, resultHelper, resultHelper);
					dialog.dismiss();
					// The progress dialog opened here is closed on every RemoveHelper path: error,
					// success and non-zero error code.
					showRotateDialog();
				}  
			});  
			dialog.setNoButton("取消", new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int whichButton) {  
					dialog.dismiss();
				}  
			});  
		} else {
			dialog.setTitle("对不起，不是您创建的作品没有权限删除！");  
			dialog.setYesButton("确认", new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int whichButton) {     
					dialog.dismiss();
				}  
			});  
			dialog.hideNoButton();
		}
		dialog.show();
	}
	
	/**
	 * Handles the delete request's reply, with an error_code of 0 counting as success.
	 */
	class RemoveHelper implements OnGetDataListener<String>, OnErrorListener{

		@Override
		public void onError(int ajaxStatusCode, String error) {
			showToast("删除失败！", 2000);
			hideRotateDialog();
		}

		@Override
		public void onGetData(String object) {
			Log.i("API", object);
			Gson gson = new Gson();
			BaseResult result = gson.fromJson(object, BaseResult.class);
			if(result.getError_code() == 0){
				showToast("删除成功！", 2000);
				hideRotateDialog();
				// The item is first dropped locally at the stored position, and then the whole
				// list is reloaded from the server.
				adapter.remove(longClickedPos);
				ctrl.onRefresh();
			}else{
				showToast("删除失败：" + result.getError_msg(), 2000);
				hideRotateDialog();
			}
			
		}
	}
}
