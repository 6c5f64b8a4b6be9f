/*
 * Fills the personal info screen from the app-wide user record each time it resumes, turning the
 * stored province and city ids into names through CityDAO. Clicks either start ReviseMsgActivity
 * for one field or open the image picker, and onActivityResult sorts the answers by request code.
 * A gallery pick or a camera shot goes to uploadIcon, which posts the photo and, on success,
 * writes the new icon path back into the shared record and redraws. cacheFile is the one path
 * shared between the camera and the upload.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.constant.UserInfo;
import com.android.yinweidao.db.CityDAO;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.http.data.EditIcon;
import com.android.yinweidao.util.ActivityManager;
import com.android.yinweidao.util.ImagePickerUtil;
import com.android.yinweidao.util.TitleUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息：显示登录用户的头像、昵称、手机号、所在区域、邮箱和推荐人。Name, area and email open
 * ReviseMsgActivity with the matching "requestCode"; the icon row picks a new photo and uploads it.
 */
public class UserMessageActivity extends BaseActivity implements View.OnClickListener {

	private File cacheFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermessage);
		// Registered so that logout closes this screen too.
		ActivityManager.add(this);
		// A fixed name in the cache directory, so each camera shot overwrites the one before.
		cacheFile = new File(getCacheDir(), "icon_upload.jpg");
		init();
	}

	private void init() {
		TitleUtil.setTitle(this, "个人信息");
		aQuery.id(R.id.msg_icon_view).clicked(this);
		aQuery.id(R.id.msg_name_view).clicked(this);
		aQuery.id(R.id.msg_area_view).clicked(this);
		aQuery.id(R.id.msg_email_view).clicked(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so a change saved by ReviseMsgActivity shows on return.
		showUserInfo();
	}

	private void showUserInfo() {
		UserInfo info = YinweidaoApp.getUserInfo();
		if (!TextUtils.isEmpty(info.getIcon())) {
			// The icon is a relative path, e.g. upload/a.jpg becomes BASEURL + "/upload/a.jpg";
			// with no icon the view keeps whatever it showed.
			aQuery.id(R.id.msg_icon).image(Urls.BASEURL + "/" + info.getIcon());
		}
		aQuery.id(R.id.name_tv).text(emptyIfNull(info.getName()));
		// The phone number is the login name; the stored phone field is used when it is set.
		String phone = TextUtils.isEmpty(info.getPhone_number()) ? info.getLogin_name() : info.getPhone_number();
		aQuery.id(R.id.number_tv).text(emptyIfNull(phone));
		CityDAO dao = new CityDAO(this);
		aQuery.id(R.id.province_tv).text(areaName(dao, info.getProvinceID()));
		aQuery.id(R.id.city_tv).text(areaName(dao, info.getCityID()));
		// Closed only after both lookups, since both use this one connection.
		dao.closeDb();
		aQuery.id(R.id.email_tv).text(emptyIfNull(info.getEmail()));
		aQuery.id(R.id.recommend_tv).text(emptyIfNull(info.getRecphone()));
	}

	/**
	 * The name of the area with this id; empty when the id is missing or not a number.
	 */
	private String areaName(CityDAO dao, String id) {
		if (TextUtils.isEmpty(id)) {
			return "";
		}
		try {
			// Spaces around the id are trimmed first, so " 12 " reads as 12.
			return emptyIfNull(dao.findCity(Integer.parseInt(id.trim())).getFdName());
		} catch (NumberFormatException e) {
			return "";
		}
	}

	private String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_icon_view:
			String[] items = getResources().getStringArray(R.array.image_picker_options);
			ImagePickerUtil.showImagePickerModeDialog(this, items, cacheFile);
			break;
		case R.id.msg_name_view:
			revise(ReviseMsgActivity.NAME);
			break;
		case R.id.msg_area_view:
			revise(ReviseMsgActivity.AREA);
			break;
		case R.id.msg_email_view:
			revise(ReviseMsgActivity.EMAIL);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the editor for one field; the field code doubles as the request code.
	 */
	private void revise(int field) {
		Intent intent = new Intent(this, ReviseMsgActivity.class);
		intent.putExtra("requestCode", field);
		// NAME, AREA and EMAIL share onActivityResult's switch with the picker request codes, so
		// all must stay distinct for it to compile.
		startActivityForResult(intent, field);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ReviseMsgActivity.NAME:
		case ReviseMsgActivity.AREA:
		case ReviseMsgActivity.EMAIL:
			// Any other result, such as backing out, shows no toast.
			if (resultCode == ReviseMsgActivity.OK) {
				showToast("修改成功", Toast.LENGTH_SHORT);
			} else if (resultCode == ReviseMsgActivity.FAIL) {
				showToast("修改失败", Toast.LENGTH_SHORT);
			}
			break;
		case ImagePickerUtil.REQUEST_CODE_GALLERY:
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				String path = data.getExtras().getString(ActivityCustomGallery.PARAM_TAG_RETURN_PHOTO);
				// A result without a path is ignored without any message.
				if (path != null) {
					uploadIcon(new File(path));
				}
			}
			break;
		case ImagePickerUtil.REQUEST_CODE_CAMERA:
			// The camera writes the photo into cacheFile.
			if (resultCode == RESULT_OK) {
				uploadIcon(cacheFile);
			}
			break;
		default:
			break;
		}
	}

	private void uploadIcon(File f) {
		// A missing file shows the photo tip and sends nothing.
		if (f == null || !f.exists()) {
			showToast(R.string.tips_load_photo, Toast.LENGTH_LONG);
			return;
		}
		// The dialog is hidden in both callbacks, so any new outcome path must hide it too.
		showRotateDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_entry_changeuserinfo));
		params.put(getResString(R.string.api_param_user_id), YinweidaoApp.getUserInfo().getId());
		// The photo itself goes under the key icon, beside the redirect entry and the user id.
		params.put("icon", f);
		HttpHelper helper = new HttpHelper(this);
		helper.setUrl(getResString(R.string.api_address));
		helper.post(params, EditIcon.class, new OnGetDataListener<EditIcon>() {
			@Override
			public void onGetData(EditIcon object) {
				hideRotateDialog();
				// A success code with an empty icon URL still counts as failure, so the record is
				// never given an empty icon.
				if (object.getError_code() == YinweidaoApp.API_SUCCESS && !TextUtils.isEmpty(object.getIconURL())) {
					UserInfo userInfo = YinweidaoApp.getUserInfo();
					userInfo.setIcon(object.getIconURL());
					// Written back to the app before showUserInfo, which reads the record from
					// there.
					YinweidaoApp.setUserInfo(userInfo);
					showUserInfo();
					showToast("头像已更新", Toast.LENGTH_SHORT);
				} else {
					showToast("头像更新失败", Toast.LENGTH_SHORT);
				}
			}
		}, new OnErrorListener() {
			@Override
			public void onError(int ajaxStatusCode, String error) {
				hideRotateDialog();
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
		});
	}
}
