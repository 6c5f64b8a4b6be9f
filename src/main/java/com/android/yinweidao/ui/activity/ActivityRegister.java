/*
 * Collects registration input and hands it to ActivityCommit. The user can request an SMS code for
 * the typed phone number, which starts a countdown that greys out and disables the code button;
 * pick an avatar from the gallery or camera, which passes through the system crop activity and is
 * saved as icon.jpg; and choose province and city through SetAreaActivity. The seconds left and
 * the handler that repaints the button are static and reach the live screen through the static
 * context and aQuery fields, so a recreated screen picks up a running countdown in init. The next
 * button checks phone and code, then passes every field on as intent extras.
 */
package com.android.yinweidao.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.BaseResult;
import com.android.yinweidao.constant.CityInfo;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.util.BitmapUtil;
import com.android.yinweidao.util.PhoneUtil;
import com.android.yinweidao.util.StringUtil;
import com.android.yinweidao.util.TitleUtil;
import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the SMS-code request itself: the reply arrives as a raw JSON string in onGetData, and
 * network failures in onError.
 */
public class ActivityRegister extends BaseActivity implements View.OnClickListener,
		OnGetDataListener<String>, OnErrorListener {

	/**
	 * These are static so the static handler can update the button; they point at the most
	 * recently created instance until it is destroyed.
	 */
	private static Context context;

	private static AQuery aQuery;

	/** 倒计时秒数 **/
	public static long count = 0;
	/** 倒计时 计时器 **/
	private TimeCount timeCount;

	/**
	 * Index 0 opens the gallery picker and index 1 the camera, matching the switch in showDialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 7;
	/**
	 * Camera capture and crop results come back under these codes; GET_AREA uses 10, so it stays
	 * distinct from 7 to 9.
	 */
	private static final int CAMERA_REQUEST_CODE = 8;
	private static final int RESULT_REQUEST_CODE = 9;

	private String name;
	private String number;
	private String recommend;
	private String msg;
	private String iconPath;
	/**
	 * Defaults sent when the user never picks an area; a GET_AREA result overwrites both.
	 */
	private int provinceID = 10000, cityID = 10001;

	public static final int GET_AREA = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();

	}

	private void init() {
		aQuery = new AQuery(this);
		context = this;
		TitleUtil.setTitle(this, "注册");
		aQuery.id(R.id.msgbtn).clicked(this);
		aQuery.id(R.id.nextbtn).clicked(this);
		aQuery.id(R.id.title_left_btn).clicked(this);
		aQuery.id(R.id.protocol).clicked(this);
		aQuery.id(R.id.iconbtn).clicked(this);
		aQuery.id(R.id.ed_area_view).clicked(this);
		aQuery.id(R.id.city_view).clicked(this);

		// count is static, so a countdown still running from an earlier instance shows here at
		// once and keeps updating through the static handler, which now reaches this screen's
		// aQuery.
		timeCount = new TimeCount(millisInFuture, countDownInterval);
		if (count != 0)
			aQuery.id(R.id.msgbtn).text(count + "秒").clickable(false)
					.backgroundColor(context.getResources().getColor(R.color.gray_text));
	}

	/**
	 * 初始化头像
	 */
	private void showDialog() {
		// Both choices return through onActivityResult, where gallery and camera results go on to
		// the crop step.
		new AlertDialog.Builder(this).setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:

							// The camera writes to faceImage.jpg in external storage, and the
							// CAMERA_REQUEST_CODE branch rebuilds that same path, since the image
							// is not read from the result intent.
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 存储照片文件
							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											IMAGE_FILE_NAME)));

							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Reads the four text fields, trimmed, for the next-button check; province, city and icon come
	 * from other flows.
	 */
	private void initdata() {
		name = aQuery.id(R.id.name).getText().toString().trim();
		msg = aQuery.id(R.id.msg).getText().toString().trim();
		recommend = aQuery.id(R.id.recommend).getText().toString().trim();
		number = aQuery.id(R.id.number).getText().toString().trim();
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// A gallery result without a data uri ends the avatar flow here, without cropping.
		if (uri == null) {
			Log.i("tag", "The uri is not exsit.");
			return;
		}
		// Asks for a 1:1 crop scaled to 320x320 and returned inline via return-data, which
		// setImageToView reads back from the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void setImageToView(Intent data) {

		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			aQuery.id(R.id.iconbtn).image(photo);

			BitmapUtil.saveBitmap(this, photo, "icon.jpg");

			// iconPath is built by hand as the phone directory plus /yinweidao/icon.jpg, so it
			// points at the saved file only if saveBitmap writes to that same place.
			iconPath = PhoneUtil.getPhoneDirectory(this)
					+ "/yinweidao/" + "icon.jpg";
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick, capture, crop or area choice changes nothing and skips the switch
		// below.
		if (resultCode == RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			startPhotoZoom(data.getData());
			break;
		case CAMERA_REQUEST_CODE:
			File tempFile = new File(Environment
					.getExternalStorageDirectory(), IMAGE_FILE_NAME);
			startPhotoZoom(Uri.fromFile(tempFile));
			break;
		case RESULT_REQUEST_CODE:
			if (data != null) {
				setImageToView(data);
			}
			break;
		// SetAreaActivity must answer with RESULT_CODE_OK and Serializable CityInfo extras under
		// "provice" and "city"; their ids replace the defaults and their names fill the two
		// labels.
		case GET_AREA:
			if (resultCode == SetAreaActivity.RESULT_CODE_OK) {
				CityInfo provice = (CityInfo) data
						.getSerializableExtra("provice");
				CityInfo city = (CityInfo) data.getSerializableExtra("city");
				provinceID = provice.getId();
				cityID = city.getId();
				aQuery.id(R.id.province_sp).text(provice.getFdName());
				aQuery.id(R.id.city_sp).text(city.getFdName());
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the SMS-code request from the trimmed phone number and the route in r; it also
	 * refreshes the number field as a side effect.
	 */
	public Map<String, Object> getInputMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		number = aQuery.id(R.id.number).getText().toString().trim();
		params.put("phone", number);
		params.put("r", "entry/sendcodereg");
		return params;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iconbtn:
			showDialog();
			break;
		case R.id.ed_area_view:					// 选择省份
			startActivityForResult(new Intent(this, SetAreaActivity.class),
					GET_AREA);
			break;
		case R.id.city_view:
			startActivityForResult(new Intent(this, SetAreaActivity.class),
					GET_AREA);
			break;
		case R.id.msgbtn:
			Map<String, Object> params = getInputMap();
			// The empty check comes before the format check, so each case gets its own toast.
			if (params.get("phone").toString().equals("")) {
				showToast("请先输入电话号码", 2000);
				return;
			}
			if (!StringUtil.isPhone(params.get("phone").toString())) {
				showToast("电话号码输入有误", 2000);
				return;
			}
			// The countdown starts before the request is sent and is cancelled if the send fails.
			timeCount.start(); // 开始计时
			showToast("验证码发送中，请稍候！", 2000);
			// A fresh HttpHelper per send, pointed at api_address; the reply comes back to this
			// activity's onGetData or onError.
			HttpHelper mHelper = new HttpHelper(this);
			mHelper.setUrl(StringUtil.getResString(this, R.string.api_address));
			mHelper.post(params, String.class, this,
					this);
			break;
		case R.id.nextbtn:
			initdata();
			Log.i("my", "name=" + name + "phone=" + number + "recphone="
					+ recommend + "province=" + provinceID + "city=" + cityID);
			// Only phone format and a non-empty code are checked; name and referrer may be empty.
			if (!StringUtil.isPhone(number)) {
				showToast("电话号码格式有误", 2000);
				return;
			} else if (msg.equals("")) {
				showToast("验证码不能为空", 2000);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("name", name);
			intent.putExtra("phone", number);
			intent.putExtra("recphone", recommend);
			intent.putExtra("code", msg);
			intent.putExtra("province", provinceID);
			intent.putExtra("city", cityID);
			// iconPath is set only after a crop result, so without an avatar the extra is left
			// out.
			if (iconPath != null) {
				intent.putExtra("iconPath", iconPath);
			}
			intent.setClass(this, ActivityCommit.class);
			startActivity(intent);
			break;
		case R.id.protocol:
			startActivity(new Intent(this, ServiceAgreementActivity.class));
			break;
		case R.id.title_left_btn:
			finish();
			break;

		}
	}

	/**
	 * Static nested class, so it holds no reference to a screen; it reports through the static
	 * count and handler, with what = 0 on each tick and what = 1 on finish.
	 */
	static class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);/* 参数依次为总时长,和计时的时间间隔 */
		}

		@Override
		public void onFinish() {/* 计时完毕时触发 */

			Message message = new Message();
			message.what = 1;
			count = 0;
			handler.sendMessage(message);
		}

		@Override
		public void onTick(long millisUntilFinished) {/*
													 * 计时过程显示
													 */
			Message message = new Message();
			message.what = 0;
			// Whole seconds left, truncated: 59800 ms shows as 59.
			count = millisUntilFinished / 1000;
			handler.sendMessage(message);
		}
	}

	/**
	 * Created with the Handler constructor that takes no Looper, so it binds to the looper of the
	 * thread that first loads this class.
	 */
	private static Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// aQuery is null once the last screen is destroyed, so messages from a countdown that
			// outlives it are dropped.
			if (aQuery == null)
				return;
			switch (msg.what) {
			case 0:
				// A tick message still queued after onFinish has set count to 0 is skipped here,
				// so it does not grey the button again.
				if (count != 0)
					aQuery.id(R.id.msgbtn).text(count + "秒").clickable(false)
							.backgroundColor(
									context.getResources().getColor(R.color.gray_text));
				break;

			case 1:
				aQuery.id(R.id.msgbtn).text("获取验证码").clickable(true).backgroundColor(
						context.getResources().getColor(R.color.title_green));
				break;
			}

		}
	};

	@Override
	public void onError(int ajaxStatusCode, String error) {
		// cancel stops further ticks, and calling onFinish directly resets count and re-enables
		// the button as a natural finish would.
		timeCount.cancel();
		timeCount.onFinish();
		showToast("error = " + error, 2000);
	}

	@Override
	public void onGetData(String object) {
		// Only a non-success error_code undoes the countdown; on success it keeps running.
		Gson gson = new Gson();
		BaseResult baseResult = gson.fromJson(object, BaseResult.class);
		if (baseResult.getError_code() != YinweidaoApp.API_SUCCESS) {
			timeCount.cancel();
			timeCount.onFinish();
			showToast("发送失败", 2000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown goes on for the next screen, but holds no finished screen.
		if (context == this) {
			context = null;
			aQuery = null;
		}
	}

}
