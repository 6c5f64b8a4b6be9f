/*
 * Shows the user's personal space screen. It registers itself with ActivityManager, wires click
 * handlers onto its rows and fills the profile header from the app's stored user info each time it
 * resumes. A row tap either opens another screen or, for the update row, asks the Umeng update
 * agent to check for a new version. The listeners set in initData then handle that result, showing
 * the update dialog or a toast. onCreate installs those listeners before it returns, so they are
 * in place before any tap can start a check.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.UserInfo;
import com.android.yinweidao.db.CityDAO;
import com.android.yinweidao.util.ActivityManager;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class MySpaceActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_space_layout);
		ActivityManager.add(this);
		initView();
		initData();
		
	}

	
	/**
	 * 友盟更新,设置监听器
	 */
	private void initData(){
		// Only the end of a download is acted on, by logging the downloaded file path; progress
		// and start events are ignored.
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			
			@Override
			public void OnDownloadUpdate(int progress) {
				
			}
			
			@Override
			public void OnDownloadStart() {
				
			}
			
			@Override
			public void OnDownloadEnd(int result, String file) {
				Log.e("==", "下载地址"+file);
			}
		});
		
		
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				// Only these four statuses give feedback; any other status returned by the agent
				// passes through the switch silently.
				switch (updateStatus) {
				case UpdateStatus.Yes: // has update
					UmengUpdateAgent.showUpdateDialog(MySpaceActivity.this, updateInfo);
					break;
				case UpdateStatus.No: // has no update
					Toast.makeText(MySpaceActivity.this, "已经是最新版本!", Toast.LENGTH_SHORT)
							.show();
					break;
				case UpdateStatus.NoneWifi: // none wifi
					Toast.makeText(MySpaceActivity.this, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.Timeout: // time out
					Toast.makeText(MySpaceActivity.this, "网络超时", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});
	}
	
	private void initView(){
		
		findViewById(R.id.my_space_go).setOnClickListener(this);
		findViewById(R.id.my_space_userinfo).setOnClickListener(this);
		findViewById(R.id.my_space_back).setOnClickListener(this);
		// The coupons, settings, update and about rows each contain a set_left_text view, so the
		// same lookup under each row sets that row's label.
		View v = findViewById(R.id.my_space_coupons);
		v.setOnClickListener(this);
		((TextView)v.findViewById(R.id.set_left_text)).setText("我的优惠券");
		v = findViewById(R.id.my_space_set);
		v.setOnClickListener(this);
		((TextView)v.findViewById(R.id.set_left_text)).setText("设置");
		v = findViewById(R.id.my_space_update);
		v.setOnClickListener(this);
		((TextView)v.findViewById(R.id.set_left_text)).setText("检查新版本");
		v = findViewById(R.id.my_space_about);
		v.setOnClickListener(this);
		((TextView)v.findViewById(R.id.set_left_text)).setText("关于");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reading user info here rather than in onCreate means edits made in screens opened from
		// this one show up when the user returns.
		UserInfo info = YinweidaoApp.getUserInfo();
		// The icon URL is the server string resource with the user's icon path appended.
		aQuery.id(R.id.myspace_user_icon).image(getString(R.string.server)+info.getIcon());
		aQuery.id(R.id.myspace_user_name).text(info.getName());
		// The line reads login name, a dot, then the city name. The city id is held as a string
		// and parsed to int, so a non-numeric id throws NumberFormatException.
		aQuery.id(R.id.myspace_user_phone).text(info.getLogin_name()+"."+new CityDAO(MySpaceActivity.this).findCity(Integer.parseInt(info.getCityID())).getFdName());
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// This case and my_space_go both open UserMessageActivity.
		case R.id.my_space_userinfo:
			startActivity(new Intent(this,UserMessageActivity.class));
			break;
		case R.id.my_space_back:
			finish();
			break;
		case R.id.my_space_go:
			startActivity(new Intent(this,UserMessageActivity.class));
			break;
		case R.id.my_space_coupons:
			intent = new Intent(this,CouponsActivity.class);
			startActivity(intent);
			break;
		
		case R.id.my_space_set:
			intent = new Intent(MySpaceActivity.this,SetActivity.class);
			startActivity(intent);
			break;
		case R.id.my_space_update:
			// The check runs asynchronously; its outcome arrives in the update listener registered
			// in initData.
			UmengUpdateAgent.update(MySpaceActivity.this);//检查新版本
			break;
		case R.id.my_space_about:
			intent = new Intent(MySpaceActivity.this,AboutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
