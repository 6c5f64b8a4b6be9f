/*
 * Shows the current user's jobs in a two-column pull-to-refresh grid and lets the user act on the
 * jobs they check. init creates a child grid fragment and binds a paging controller to it. The
 * controller requests job-list pages with status 2 and shows them through one JobListAdapter,
 * which is kept in a field. The controller, both buttons, the item listeners, the handler and the
 * delete callback all read that same adapter. The handler is passed to the adapter; on message 0
 * it slides the place-now button in while any job is checked and the continue-edit button in only
 * while exactly one is. A long press opens a dialog that can post a delete request, and
 * RemoveHelper handles the reply.
 */
package com.android.yinweidao.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.android.yinweidao.adapter.JobListAdapter;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.BaseResult;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.http.data.JobList;
import com.android.yinweidao.http.data.LIJob;
import com.android.yinweidao.ui.activity.ActivityCreateOrder;
import com.android.yinweidao.ui.activity.ActivityDesignCalendar;
import com.android.yinweidao.ui.activity.ProductDetailActivity;
import com.android.yinweidao.ui.dialog.CustomDialog;
import com.android.yinweidao.ui.fragment.controller.AdapterProxy;
import com.android.yinweidao.ui.fragment.controller.FragmentPullToRefreshAbsListViewController;
import com.android.yinweidao.ui.fragment.controller.PageParameterProxy;
import com.android.yinweidao.util.Anim;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceOrderFragment extends BaseFragment {

	/**
	 * Tag for the grid fragment inside the child fragment manager, used by the replace in init.
	 */
	private static final String TAG_PLACE_ORDER_LIST = "place_order_list";
	private View view;
	private AQuery aQuery;
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;

	private FragmentPullToRefreshGridView fGrid = null;
	/**
	 * The controller's type arguments are the view (GridView), the row item (LIJob) and the page
	 * response it parses (JobList).
	 */
	private FragmentPullToRefreshAbsListViewController<GridView, LIJob, JobList> ctrl = null;
	/**
	 * Set by the controller's createAdapter and read by the click listeners, the handler and the
	 * delete callback.
	 */
	private JobListAdapter jobListAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_placeorder, container, false);
		aQuery = new AQuery(view);
		init();
		return view;
	}

	private void init() {
		fm = getChildFragmentManager();
		fGrid = new FragmentPullToRefreshGridView();
		fGrid.setNumberColumns(2);
		// The new controller fills a list of its own, so its adapter is built afresh.
		jobListAdapter = null;
		// The controller is configured and bound to fGrid before the transaction below attaches
		// fGrid to the layout.
		initplaceOrderFragmentController(fGrid);

		ft = fm.beginTransaction();
		ft.replace(R.id.place_order_container, fGrid, TAG_PLACE_ORDER_LIST);
		// commitAllowingStateLoss lets the commit go ahead even after the host has saved its
		// state; the cost is that the change can be lost on restore.
		ft.commitAllowingStateLoss();

		aQuery.id(R.id.place_now).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each checked job is cloned before its URL gets the server prefix, so the
				// adapter's own items keep their relative URLs. For example, with server "S" and
				// fdURL "/a.png", only the copy gets "S/a.png". A job whose clone fails is logged
				// and left out.
				ArrayList<LIJob> checkedJobs = jobListAdapter.getCheckJobs();
				ArrayList<LIJob> jobs = new ArrayList<LIJob>();
				String server = getResString(R.string.server);
				for (LIJob item : checkedJobs) {
					try {
						LIJob job = (LIJob) item.clone();
						job.setFdURL(new StringBuilder(server).append(
								job.getFdURL()).toString());
						jobs.add(job);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
				Intent it = new Intent(getActivity(),
						ActivityCreateOrder.class);
				Bundle b = new Bundle();
				// The whole list travels as one Serializable extra under the key "jobs".
				b.putSerializable("jobs", jobs);
				it.putExtras(b);
				getActivity().startActivity(it);
			}
		});

		aQuery.id(R.id.continue_edit).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only acts when exactly one job is checked. With zero or several checked jobs the
				// click does nothing, which matches the handler: it shows this button only at one.
				if (jobListAdapter.getCheckJobs().size() == 1) {
					LIJob liJob = jobListAdapter.getCheckJobs().get(0);
					Intent it = new Intent(getActivity(),
							ActivityDesignCalendar.class);
					Bundle b = new Bundle();
					b.putString("tid", liJob.getId());
					it.putExtras(b);
					getActivity().startActivity(it);
				}
			}
		});
	}

	/**
	 * Does nothing until init has created the controller.
	 */
	public void refresh() {
		if (ctrl != null) {
			ctrl.onRefresh();
		}
	}

	private void initplaceOrderFragmentController(
			FragmentPullToRefreshAdapterViewBase<GridView> f) {
		int pageSize = getResources()
				.getInteger(R.integer.default_list_page_size);
		ctrl = new FragmentPullToRefreshAbsListViewController<GridView, LIJob, JobList>(
				PullToRefreshBase.Mode.PULL_FROM_END, JobList.class, getActivity(), pageSize);

		ctrl.setUrl(getResString(R.string.api_address));
		ctrl.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The next page comes from pulling at the end of the grid. Loading when the last item
		// becomes visible is switched off.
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
				// Each page request names the job-list entry and sends the user id as a string. It
				// also sends the page and page size that the controller passes in, and a fixed
				// status of 2.
				params.put(
						getResString(R.string.api_param_redirect),
						getResString(R.string.api_job_list));
				params.put(getResString(R.string.api_param_user_id), YinweidaoApp.getUserInfo()
						.getId() + "");
				params.put(getResString(R.string.api_param_page), page);
				params.put(getResString(R.string.api_param_pagesize), pageSize);
				params.put(getResString(R.string.api_param_status), 2);
				return params;
			}
		});

		ctrl.setAdapterProxy(new AdapterProxy<LIJob>() {

			@Override
			public BaseAdapter createAdapter(Context context,
					List<LIJob> data) {
				// The adapter is created once for each controller and reused, so checked state and
				// the handler wiring survive its later refreshes. The fields below read this same
				// instance.
				if (jobListAdapter == null) {
					jobListAdapter = new JobListAdapter(context, data,handler);
				}
				return jobListAdapter;
			}
		});

		ctrl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes straight into the shared adapter.
				LIJob  liJob= (LIJob) jobListAdapter.getItem(position);
				Intent intent = new Intent(getActivity(),
						ProductDetailActivity.class);
				intent.putExtra("productid", liJob.getId());
				intent.putExtra("productName", liJob.getFdName());
				startActivity(intent);
			}
		});
		ctrl.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is kept in a field because the dialog and the delete reply run
				// later and read it from there.
				longClickedPos=position;
				if(jobListAdapter!=null){
					showMyDialog();
				}
				return true;
			}
			
		});
		ctrl.bindFragmentPullToRefreshView(f);
		// Runs after binding, so the first load has a view to fill.
		ctrl.manualRefresh();
	}
	/**
	 * Only message 0 is handled; any other code is ignored. For example, with two jobs checked the
	 * place button shows and the edit button hides; with one checked both show; with none both
	 * hide.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (jobListAdapter.getCheckJobs().size() != 0) {
					showPlaceBtn();
				} else {
					hidePlaceBtn();
				}
				if(jobListAdapter.getCheckJobs().size()==1){
					showEditBtn();
				}else{
					hideEditBtn();
				}
				break;
			default:
				break;
			}
		};
	};

	private void showPlaceBtn() {
		// Checks the current visibility first, so the slide animation runs only when the button
		// actually changes state, not on every message.
		if (aQuery.id(R.id.place_now).getView().getVisibility() != View.VISIBLE) {
			Anim anim = new Anim(getActivity());
			aQuery.id(R.id.place_now).animate(anim.showLeftAction)
					.visibility(View.VISIBLE);
		}
	}
	private void hidePlaceBtn() {
		if (aQuery.id(R.id.place_now).getView().getVisibility() == View.VISIBLE) {
			Anim anim = new Anim(getActivity());
			aQuery.id(R.id.place_now).animate(anim.hideRightAction)
					.visibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Same guard as the place button, but this button slides in from the other side.
	 */
	private void showEditBtn(){
		if (aQuery.id(R.id.continue_edit).getView().getVisibility() != View.VISIBLE) {
			Anim anim = new Anim(getActivity());
			aQuery.id(R.id.continue_edit).animate(anim.showRightAction)
					.visibility(View.VISIBLE);
		}
	}
	private void hideEditBtn(){
		if(aQuery.id(R.id.continue_edit).getView().getVisibility()==View.VISIBLE){
			Anim anim = new Anim(getActivity());
			aQuery.id(R.id.continue_edit).animate(anim.hideLeftAction).visibility(View.INVISIBLE);
		}
	}
	private int longClickedPos;
	private int sum;
	private CustomDialog dialog;
	/**
	 * Builds a new dialog on each long press. If the job's creator id equals the current user's
	 * id, the dialog offers confirm and cancel, and confirm posts the delete. Otherwise it shows a
	 * single button that only closes the dialog.
	 */
	private void showMyDialog(){

		dialog=new CustomDialog(getActivity());
			if(jobListAdapter.getData().get(longClickedPos).getFdCreaterID().equals(YinweidaoApp.getUserInfo().getId())){
				dialog.setTitle("确定要删除该任务吗？");
				dialog.setYesButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RemoveHelper resultHelper = new RemoveHelper();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put(getResString(R.string.api_param_task_user_id), YinweidaoApp.getUserInfo().getId());
						// The job id is read again at confirm time from the stored position, not
						// captured when the dialog opened.
						params.put(getResString(R.string.api_param_coopid), jobListAdapter.getData().get(longClickedPos).getId());
						params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_entry_deletejob));
						HttpHelper helper = new HttpHelper(getActivity());
						helper.setUrl(getResString(R.string.api_address));
						// One RemoveHelper serves as both the data and the error listener. The
						// reply is read as a raw String and parsed in onGetData.
						helper.post(params, String.class, resultHelper,resultHelper);
						dialog.dismiss();
						// The rotating dialog stays up until RemoveHelper hides it. Every reply
						// path, success or failure, calls hideRotateDialog.
						showRotateDialog();
					}
				});
				dialog.setNoButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}else{
				dialog.setTitle("对不起，不是您创建的作品没有权限删除！");
				dialog.setYesButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.hideNoButton();
			}
		dialog.show();
	}
	/**
	 * Handles the delete reply. A network error and a nonzero error_code both show a failure
	 * toast. Only error_code 0 removes the row.
	 */
	class RemoveHelper implements OnGetDataListener<String>,OnErrorListener{

		@Override
		public void onError(int ajaxStatusCode, String error) {
			showToast("删除失败！", 2000);
			hideRotateDialog();
			Log.i("API", error);
		}

		@Override
		public void onGetData(String object) {
			Log.i("API", object);
			Gson gson = new Gson();
			// The raw reply is parsed into BaseResult. error_code 0 means the delete succeeded;
			// any other value shows the server's error_msg.
			BaseResult result = gson.fromJson(object, BaseResult.class);
			if(result.getError_code()==0){
				showToast("删除成功！", 2000);
				hideRotateDialog();
				// The row is dropped at once from the adapter, and onRefresh then reloads the
				// list.
				jobListAdapter.remove(longClickedPos);
				ctrl.onRefresh();
			}else{
			showToast("删除失败："+result.getError_msg(), 2000);
			hideRotateDialog();
			}
		}
		
	}
}
