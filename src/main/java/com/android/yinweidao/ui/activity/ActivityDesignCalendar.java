/*
 * Loads one calendar design task from the server and lets the user design each month, then uploads
 * the results. The order of calls is onCreate, then getData, then onGetData, which prefixes the
 * month image paths with the server address, then setFragment, which puts a FragmentDesignCalendar
 * into the container. The fragment reports page changes, which switch the guide bar title between
 * the own-design and friend-design texts. It also reports saves, which scale the month photo, post
 * it with a JSON detail string, and either lock the month or open the finish dialog. Photos from
 * the gallery or camera arrive through onActivityResult and go to the same fragment.
 */
package com.android.yinweidao.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.http.data.CalendarTaskDetail;
import com.android.yinweidao.http.data.CommitJob;
import com.android.yinweidao.http.data.LICalendarTaskMonth;
import com.android.yinweidao.http.data.LIJob;
import com.android.yinweidao.ui.dialog.DialogFinishDesign;
import com.android.yinweidao.ui.fragment.FragmentDesignCalendar;
import com.android.yinweidao.ui.fragment.FragmentDesignCalendarMonth;
import com.android.yinweidao.ui.widget.GuideBar;
import com.android.yinweidao.util.ImagePickerUtil;
import com.android.yinweidao.util.ListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A manage common activity that shows a fragment container.
 */
public class ActivityDesignCalendar extends BaseFragmentActivity implements OnGetDataListener<CalendarTaskDetail>,
																			  OnErrorListener {
	/**
	 * Intent extra key for the task id; the id is sent with every request and inserted as "coopid"
	 * in each upload detail.
	 */
	public static final String PARAM_TAG_TASK_ID = "tid";
	private static final String TAG_DESIGN_CALENDAR = "design_calendar";
	
	/**
	 * Set only when the task detail has at least one month; the finish dialog's order button reads
	 * it to build the order job.
	 */
	private CalendarTaskDetail data;
	
    private GuideBar guide = null;															
	private String id = null;// 任务ID（id）															
	private FragmentDesignCalendar fDesign = null;
	/**
	 * One fixed path under fDir, so each camera capture overwrites the previous one; camera
	 * results are read back from here in onActivityResult.
	 */
	private File cacheFile = null;
	/**
	 * External-storage project directory, or the app's private files directory when the external
	 * one cannot be created; scaled upload copies are written here too.
	 */
	private File fDir = null;// 目录文件
	/**
	 * Converted to bytes (times 1024) before it is passed to scalePictureToSize.
	 */
	private int uploadImageMinSize = 0;// unit:KB
	private String titleDesignByMyself = null;
	/**
	 * Format string that takes the month's designer value as its argument.
	 */
	private String titleDesignByFriend = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Titles are loaded only while still null, so a value already present is kept.
		if(null == this.titleDesignByMyself)
			this.titleDesignByMyself = this.getResString(R.string.design_guide_title_design_by_myself);
		if(null == this.titleDesignByFriend)
			this.titleDesignByFriend = this.getResString(R.string.design_guide_title_design_by_friend);
		
		this.uploadImageMinSize = this.getResInt(R.integer.upload_image_min_size);
		this.fDir = new File(Environment.getExternalStorageDirectory() + File.separator + this.getResString(R.string.project_directory));
		
		// mkdirs can fail, for example when external storage is not mounted; the exists check then
		// switches to the internal directory.
		this.fDir.mkdirs();
		if (!this.fDir.exists()) {
			this.fDir = new File(this.getFilesDir() + File.separator + this.getResString(R.string.project_directory));
			this.fDir.mkdirs();
		}
		
		this.cacheFile = new File(this.fDir.getAbsolutePath() + File.separator + "IMG_" + "yinweidao" + ".jpg");
		
		
		this.id = this.getIntent().getExtras().getString(PARAM_TAG_TASK_ID);
		if(TextUtils.isEmpty(this.id))
			this.finish();
		
		this.setContentView(R.layout.activity_common_fragment_container);
		
		// init guide bar.
		this.guide = (GuideBar)this.findViewById(R.id.guide_bar);
		this.guide.setRightViewVisible(true);
		this.guide.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnBack();
			}
		});
		
		this.guide.setOnRightViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ActivityDesignCalendar.this, CelendarMainActivity.class);
				
				startActivity(it);
				
				ActivityDesignCalendar.this.finish();
			}
		});
		
		// Starts the detail request; the reply comes back through onGetData or onError on this
		// activity.
		this.getData(this.id);
		this.guide.setCenterText(R.string.guide_bar_label_design);
	}
	
	/**
	 * Runs on the UI thread because it is called from the network callback. It reuses an existing
	 * fragment and re-attaches all listeners on each call.
	 */
	public void setFragment(final List<LICalendarTaskMonth> taskData) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null == fDesign) {
					fDesign = new FragmentDesignCalendar();
				}
				
				fDesign.setPhotoCacheFile(cacheFile);
				fDesign.setCalendarTaskData(taskData);
				fDesign.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int page) {
						// The page index is used as an index into taskData. An empty designer or
						// one equal to the user's phone number selects the own-design title; any
						// other value is formatted into the friend title.
						LICalendarTaskMonth item = taskData.get(page);
						String myPhone = YinweidaoApp.getUserInfo().getPhone_number();
						if(TextUtils.isEmpty(item.designer) || item.designer.equals(myPhone))
							guide.setCenterText(titleDesignByMyself);
						else
							guide.setCenterText(String.format(titleDesignByFriend, item.designer));
					}
					
					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
						// do nothing.
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
						// do nothing.
					}
				});
				
				fDesign.setOnSaveDesignListener(new FragmentDesignCalendar.OnSaveDesignListener() {
					@Override
					public void onSaveDesign(final FragmentDesignCalendarMonth f, final LICalendarTaskMonth item) {
						File fImage = f.getPhotoImage();
						if(null == f || null == item || null == fImage || !fImage.exists()){
							showToast(R.string.design_tips_no_photo, Toast.LENGTH_LONG);
							return;
						}
						
						String result = null;
						FragmentDesignCalendarMonth.PhotoResult pRet = f.getPhotoResult();
						// The current time in milliseconds makes each scaled copy a separate file;
						// both callbacks delete it.
						final File scaledCacheFile = new File(fDir.getAbsolutePath() + File.separator + "IMG_" + "ywd_scaled_" + System.currentTimeMillis() + ".jpg");
						// A return of -1.0 means scaling failed. Any other factor is multiplied
						// into pRet.scale, so a photo scale of 2.0 scaled by 0.5 is sent as 1.0,
						// matching the smaller image.
						double scale = ImagePickerUtil.scalePictureToSize(fImage, scaledCacheFile, uploadImageMinSize * 1024);
						if(-1.0 == scale){
							showToast(R.string.tips_load_photo, Toast.LENGTH_LONG);
							return;
						}
						pRet.scale *= scale;
						// upload the scaled picture instead of the original one
						fImage = scaledCacheFile;
						
						// The detail is built by plain concatenation, so the task id is inserted
						// unquoted and the toString fragments must be "key":value pairs. For
						// item.id 5 and id "12" it starts {"jobid":5,"coopid":12,. If either
						// result is null, the detail stays null.
						FragmentDesignCalendarMonth.TextResult tRet = f.getTextResult();
						if(null != pRet && null != tRet)
							result = "{\"jobid\":" + item.id + ",\"coopid\":" + id + "," + pRet.toString() + "," + tRet.toString() + "}";
						
						HttpHelper helper = new HttpHelper(ActivityDesignCalendar.this);
				        helper.setUrl(getResString(R.string.api_address));
				        HashMap<String, Object> params = new HashMap<String, Object>();
				        params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_entry_commit_job));
				        params.put(getResString(R.string.api_param_commit_job_photo_detail), result);
				        params.put(getResString(R.string.api_param_commit_job_photo), fImage);
				        helper.post(params, CommitJob.class, new OnGetDataListener<CommitJob>() {

							@Override
							public void onGetData(CommitJob object) {
								hideRotateDialog();
								// Status 1 ends the whole task with the finish dialog. Any other
								// status saves just this month, with its preview made absolute
								// from the server address.
								if(1 == object.status){
									showFinishDesignDialog(id);
								}
								else{
									item.preview = getResString(R.string.server) + object.preview;
									onSavedCalendarMonth(fDesign, f, item);
								}
								
								// The scaled copy is removed on success and on error alike.
								scaledCacheFile.delete();
							}
				        	
				        }, new OnErrorListener() {
							@Override
							public void onError(int ajaxStatusCode, String error) {
								hideRotateDialog();
								showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
								
								scaledCacheFile.delete();
							}
					        	
					    });
				        
				        // The dialog is shown after the post is issued; both callbacks hide it.
				        showRotateDialog(getResString(R.string.design_tips_uploading));
					}
				});
				
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.f_container, fDesign, TAG_DESIGN_CALENDAR);
				// commitAllowingStateLoss avoids the exception a plain commit throws when the
				// network reply arrives after the activity's state was saved.
				ft.commitAllowingStateLoss();
			}
		});
		
	}
	
	/**
	 * Posts the task id and the current user's id. This activity is both the data and the error
	 * listener.
	 */
	public void getData(String id) {
		HttpHelper helper = new HttpHelper(this);
        helper.setUrl(this.getResString(R.string.api_address));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(this.getResString(R.string.api_param_redirect), this.getResString(R.string.api_entry_task_detail));
        params.put(this.getResString(R.string.api_param_task_task_id), id);
        params.put(this.getResString(R.string.api_param_task_user_id), YinweidaoApp.getUserInfo().getId());
        helper.post(params, CalendarTaskDetail.class, this, this);
        this.showRotateDialog();
	}

	@Override
	public void onError(int ajaxStatusCode, String error) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideRotateDialog();
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
			
		});
	}

	@Override
	public void onGetData(CalendarTaskDetail data) {
		this.hideRotateDialog();
		// When the task has no months, nothing is stored and no fragment is shown; only the dialog
		// is hidden.
		int count = ListUtil.getSize(data.list);
		if(count > 0){
			this.data = data;
			String server = this.getResString(R.string.server);
			if(null != this.data.list){
				for(LICalendarTaskMonth item : this.data.list){
					// Relative paths become absolute by prefixing the server address, so "/a.jpg"
					// becomes server + "/a.jpg"; empty values become null.
					item.bkCalendarMonth = TextUtils.isEmpty(item.bkCalendarMonth) ? null : server + item.bkCalendarMonth;
					item.preview = TextUtils.isEmpty(item.preview) ? null : server + item.preview;
					item.monthDate = TextUtils.isEmpty(item.monthDate) ? null : server + item.monthDate;
				}
			}

			this.setFragment(this.data.list);
		}
	}
	
	/**
	 * A gallery pick returns its path in the "data" extra; a camera shot was already written to
	 * cacheFile. Both go to fDesign, which must exist by then.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 10001: picked from gallery, 10002: taken by camera
		if(RESULT_OK == resultCode
		&& (ImagePickerUtil.REQUEST_CODE_GALLERY == requestCode
		  ||ImagePickerUtil.REQUEST_CODE_CAMERA == requestCode)){
			
			File fImage = null;
			if(ImagePickerUtil.REQUEST_CODE_GALLERY == requestCode){
				if(data != null){
					String sPhoto = data.getExtras().getString("data");
					fImage = new File(sPhoto);
				}
			}
			else
				fImage = this.cacheFile;
			
			if(null != fImage)
				this.fDesign.setPhotoImage(fImage);
			else
				this.showToast(R.string.tips_load_photo, Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * After an upload, shows the server preview, disables editing of that month and lets the
	 * calendar fragment reset its edit controls.
	 */
	private void onSavedCalendarMonth(final FragmentDesignCalendar fCalendar, final FragmentDesignCalendarMonth f, final LICalendarTaskMonth item) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				f.setPreviewImage(item.preview);
				f.enabled(false);
				fCalendar.initCtrlForEdit(f);
				
				showToast(R.string.design_tips_upload_success, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Dismissing the dialog or pressing cancel closes this activity. The order button turns the
	 * stored task detail into a single LIJob and opens order creation.
	 */
	private void showFinishDesignDialog(final String taskId) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogFinishDesign dlgFinish = new DialogFinishDesign(ActivityDesignCalendar.this);
				
				dlgFinish.setOnCancelDialogListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						ActivityDesignCalendar.this.finish();
					}
				});
				
				dlgFinish.setOnClickCancelButton(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityDesignCalendar.this.finish();
					}
				});
				
				dlgFinish.setOnClickOrderButton(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ArrayList<LIJob> jobs = new ArrayList<LIJob>();
						
						LIJob job = new LIJob();
						
						job.setId(data.id);
						job.setFdCreaterID(data.creatorId);
						job.setFdTemplateID(data.templateId);
						job.setFdURL(data.cover);
						job.setFdName(data.name);
						job.setFdStatus(data.status);
						job.setPid(data.productId);
						job.setFriendNumbers(data.nFriend);
						job.setPrice(data.price);
						
						jobs.add(job);
						
						Intent it = new Intent(ActivityDesignCalendar.this, ActivityCreateOrder.class);
						Bundle b = new Bundle();
						
						// The list travels under the "jobs" key; putSerializable requires LIJob
						// itself to be serializable for the extras to be written.
						b.putSerializable("jobs", jobs);
						it.putExtras(b);
						
						startActivity(it);
						
						ActivityDesignCalendar.this.finish();
					}
				});
				
				dlgFinish.show();
				
			}
		});
	}
	
}
