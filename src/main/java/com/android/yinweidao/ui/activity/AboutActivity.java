/*
 * Shows the app's version name, read from the package manager, under the About title.
 */
package com.android.yinweidao.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.android.yinweidao.R;
import com.android.yinweidao.util.TitleUtil;

/**
 * 关于：显示应用的版本号。
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		// Runs after setContentView, since the title and the version view belong to that layout.
		init();
	}

	private void init() {
		TitleUtil.setTitle(this, "关于");
		// When the version cannot be read the label still shows, ending in a bare V.
		aQuery.id(R.id.about_version).text("版本号：V" + getVersionName());
	}

	/**
	 * The versionName of the manifest, or an empty string when the package cannot be read.
	 */
	private String getVersionName() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
