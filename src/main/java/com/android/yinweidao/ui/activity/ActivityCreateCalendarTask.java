/*
 * Creates a calendar design task for one template. onCreate reads the template id, task type and
 * designer list, then getData fetches the template detail. onGetData fixes image URLs, fills in
 * the default start date and job assignments, and shows the start-date fragment. A solo task is
 * posted as soon as a start month is chosen, while a collaborative one first goes through the
 * allocation fragment. createTask posts the task, and on success gotoDesign opens
 * ActivityDesignCalendar with the returned task id and finishes; the shared CalendarTask in data
 * carries state across these steps.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.http.data.BaseData;
import com.android.yinweidao.http.data.CalendarMonthTemplate;
import com.android.yinweidao.http.data.CalendarTemplateDetail;
import com.android.yinweidao.ui.fragment.FragmentAllocateTask;
import com.android.yinweidao.ui.fragment.FragmentSetCalendarStartDate;
import com.android.yinweidao.ui.fragment.controller.CalendarTask;
import com.android.yinweidao.ui.fragment.controller.KeyValue;
import com.android.yinweidao.ui.widget.GuideBar;
import com.android.yinweidao.util.ListUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityCreateCalendarTask extends BaseFragmentActivity implements
		OnGetDataListener<CalendarTemplateDetail>, OnErrorListener {
	public static final String PARAM_TAG_DESIGNERS = "designers";
	public static final String PARAM_TAG_TEMPLATE_ID = "tid";
	public static final String PARAM_TAG_TASK_TYPE = "ttype";
	private static final String TAG_SET_START_DATE = "set_start_date";
	private static final String TAG_ALLOCATE_TASK = "allocate_task";
	private GuideBar guide = null;
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	private FragmentSetCalendarStartDate fSetStartDate = null;
	private FragmentAllocateTask fAllocateTask = null;
	private List<String> designers = null;
	/**
	 * Task built up step by step: template, type and user are set in onCreate, and start date,
	 * name and default jobs in onGetData. For collaborative tasks, the start date is set again on
	 * commit.
	 */
	private CalendarTask data = null;
	/**
	 * Template detail from the server; it is null until onGetData runs, and setStartDate does
	 * nothing while it is null.
	 */
	private CalendarTemplateDetail detailData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = new CalendarTask();
		Intent it = getIntent();
		designers = it.getExtras().getStringArrayList(PARAM_TAG_DESIGNERS);
		data.templateId = it.getExtras().getString(PARAM_TAG_TEMPLATE_ID);
		// The type defaults to solo design when the extra is missing.
		data.type = it.getExtras().getInt(PARAM_TAG_TASK_TYPE,
				getResInt(R.integer.taks_type_design_lonely));
		data.userId = YinweidaoApp.getUserInfo().getId();
		setContentView(R.layout.activity_common_fragment_container);
		getData();
		fm = getSupportFragmentManager();
		guide = (GuideBar) findViewById(R.id.guide_bar);
		guide.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnBack();
			}
		});
		// The title depends only on whether the type is solo; both collaborative types share one
		// title.
		if (getResInt(R.integer.taks_type_design_lonely) == data.type) {
			guide.setCenterText(R.string.guide_bar_label_design_calendar_alone);
		} else {
			guide.setCenterText(R.string.guide_bar_label_collaborate_design_calendar);
		}
	}

	public void setStartDate(String calendarName, String calendarCover,
			int startYear, int endYear) {
		if (detailData != null) {
			if (fSetStartDate == null) {
				fSetStartDate = new FragmentSetCalendarStartDate();
			}
			fSetStartDate.setCalendarImage(calendarCover);
			fSetStartDate.setCalendarName(calendarName);
			fSetStartDate.setYearRange(startYear, endYear);
			fSetStartDate
					.setOnCommitSelectionListener(new FragmentSetCalendarStartDate.OnCommitSelectionListener() {
						@Override
						public void onCommitSelection(int startYear,
								int startMonth) {
							// Collaborative types keep editing the shared data and move on to
							// allocation. The month list passed on skips element 0, which
							// onGetData uses as the cover image.
							if (data.type == getResInt(R.integer.taks_type_collaborate)
									|| data.type == getResInt(R.integer.taks_type_collaborate_surprise)) {
								// 分配任务
								data.startYear = startYear;
								data.startMonth = startMonth;
								allocateTask(
										data,
										designers,
										detailData.templates.subList(1,
												detailData.templates.size()));
							} else {
								// 开始设计
								CalendarTask task = new CalendarTask();
								task.taskName = data.taskName;
								task.templateId = data.templateId;
								task.userId = data.userId;
								task.startYear = startYear;
								task.startMonth = startMonth;
								task.type = data.type;
								createTask(task);
							}
						}
					});
			ft = fm.beginTransaction();
			ft.replace(R.id.f_container, fSetStartDate, TAG_SET_START_DATE);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Creates a new allocation fragment on each call and gives it the shared task, the designers
	 * and the month templates; its commit posts the task. It is added to the back stack so back
	 * returns to the start-date fragment.
	 */
	public void allocateTask(CalendarTask data, List<String> designers,
			List<CalendarMonthTemplate> templates) {
		fAllocateTask = new FragmentAllocateTask();
		fAllocateTask.setCalendarTaskData(data);
		fAllocateTask.setDesigners(designers);
		fAllocateTask.setTemplateList(templates);
		fAllocateTask
				.setOnCommitAllocateCalendarTaskListener(new FragmentAllocateTask.OnCommitAllocateCalendarTaskListener() {
					@Override
					public void onCommit(CalendarTask task) {
						createTask(task);
					}
				});
		ft = fm.beginTransaction();
		ft.replace(R.id.f_container, fAllocateTask, TAG_ALLOCATE_TASK);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Create-task response; the JSON field coopid maps to the task id that gotoDesign passes on.
	 */
	public static class RetCreateTask extends BaseData {
		@SerializedName("coopid")
		String taskId;
	}

	public void createTask(CalendarTask task) {
		HttpHelper helper = new HttpHelper(this);
		helper.setUrl(getResString(R.string.api_address));
		// 任务分配json转换
		String jobs = "";
		// Jobs are encoded as a JSON object by hand, one key per month template id with the
		// designer as value. For jobs [(a, p1), (b, p2)] the loop gives {"a":"p1","b":"p2"}, and a
		// list with no entries gives {}. Other task types send an empty string.
		if (getResInt(R.integer.taks_type_collaborate) == task.type
				|| getResInt(R.integer.taks_type_collaborate_surprise) == task.type) {
			int count = ListUtil.getSize(task.jobs);
			for (int i = 0; i < count; i++) {
				KeyValue<String, String> kv = task.jobs.get(i);
				if (i > 0) {
					jobs += ",";
				}
				jobs += "\"" + kv.key + "\":\"" + kv.val + "\"";
			}
			jobs = "{" + jobs + "}";

		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(getResString(R.string.api_param_redirect),
				getResString(R.string.api_entry_create_template_task));
		params.put(
				getResString(R.string.api_create_template_task_param_task_name),
				task.taskName);
		params.put(
				getResString(R.string.api_create_template_task_param_template_id),
				task.templateId);
		params.put(
				getResString(R.string.api_create_template_task_param_user_id),
				task.userId);
		params.put(
				getResString(R.string.api_create_template_task_param_work_type),
				task.type);
		params.put(
				getResString(R.string.api_create_template_task_param_start_year),
				task.startYear);
		params.put(
				getResString(R.string.api_create_template_task_param_start_month),
				task.startMonth);
		params.put(
				getResString(R.string.api_create_template_task_param_jobs),
				jobs);
		helper.post(params, RetCreateTask.class,
				new OnGetDataListener<RetCreateTask>() {
					@Override
					public void onGetData(RetCreateTask object) {
						hideRotateDialog();
						gotoDesign(object.taskId);
					}
				}, new OnErrorListener() {
					@Override
					public void onError(int ajaxStatusCode, String error) {
						hideRotateDialog();
						showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
					}
				});
		// Shown after the post is issued; both callbacks hide it again.
		showRotateDialog();
	}

	public void gotoDesign(final String id) {
		// runOnUiThread makes the activity start and finish happen on the main thread, whichever
		// thread calls this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent it = new Intent(ActivityCreateCalendarTask.this, ActivityDesignCalendar.class);
				Bundle b = new Bundle();
				b.putString(ActivityDesignCalendar.PARAM_TAG_TASK_ID, id);
				it.putExtras(b);
				startActivity(it);
				finish();
			}
		});
	}

	public void getData() {
		String url = getResString(R.string.api_address);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(getResString(R.string.api_param_redirect),
				getResString(R.string.api_entry_template_detail));
		params.put(
				getResString(R.string.api_template_detail_param_template_id),
				data.templateId);
		HttpHelper helper = new HttpHelper(this);
		helper.setUrl(url);
		helper.post(params, CalendarTemplateDetail.class, this, this);
		showRotateDialog();
	}

	@Override
	public void onError(int ajaxStatusCode, String error) {
		// Posted to the main thread because the dialog and toast are UI work.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideRotateDialog();
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
		});
	}

	@Override
	public void onGetData(CalendarTemplateDetail object) {
		// 修改模板图片地址
		if (object.templates != null) {
			// Each month image path is prefixed with the server address, so the fragments get full
			// URLs.
			String server = getResString(R.string.server);
			for (CalendarMonthTemplate t : object.templates) {
				t.bkCalendarMonth = server + t.bkCalendarMonth;
			}
		}
		detailData = object;
		data.startYear = detailData.startYear;
		// The start month defaults to January, and the start year comes from the template.
		data.startMonth = 1;
		data.taskName = detailData.name;
		// 默认任务分配
		int count = ListUtil.getSize(detailData.templates);
		data.jobs = new ArrayList<KeyValue<String, String>>(count - 1);
		String defaultDesigner = designers.get(0);
		for (int i = 1; i < count; i++) {
			KeyValue<String, String> kv = new KeyValue<String, String>();
			kv.key = detailData.templates.get(i).id;
			kv.val = defaultDesigner;
			data.jobs.add(kv);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The start-date fragment gets the template name, year range and element 0's image
				// as cover, and it is shown on the main thread.
				setStartDate(
						detailData.name,
						detailData.templates.get(0).bkCalendarMonth,
						detailData.startYear, detailData.endYear);
			}
		});
		hideRotateDialog();
	}
}
