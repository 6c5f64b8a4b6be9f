/*
 * Settings screen with four on/off rows and a logout button. Each row is built the same way: its
 * label is set, and a switch group shows the state saved in SharedPreferences under its key,
 * defaulting to true. The group's first child is the "on" view and its second is the "off" view. A
 * click flips which child is visible and writes the new boolean back. The auto-update row also
 * turns the update agent's automatic popup on or off. Registering with ActivityManager in onCreate
 * lets logout close this screen together with the other tracked activities.
 */
package com.android.yinweidao.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.util.ActivityManager;
import com.android.yinweidao.util.SharedPreferencesUtil;
import com.baidu.android.pushservice.PushManager;
import com.umeng.update.UmengUpdateAgent;

public class SetActivity extends BaseActivity  implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seting_activity);
		ActivityManager.add(this);
		initView();
	}
	
	private void initView(){
		// The title bar's back button only closes this screen; no setting is touched.
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tittle_center_text)).setText("设置");
		renwuLayout();
		tichengLayout();
		tuiguangLayout();
		updateLayout();
	
		findViewById(R.id.logout_btn).setOnClickListener(this);
	}
	
	/**
	 * Row for the key "renwu". Child 0 of the switch group is shown when the stored value is true
	 * and child 1 when it is false, so exactly one of them is visible.
	 */
	private void renwuLayout(){
		View itemView = findViewById(R.id.renwu_set);
		((TextView)itemView.findViewById(R.id.seting_item_text)).setText("合作任务");
		ViewGroup switchGroup = ((ViewGroup)itemView.findViewById(R.id.seting_btn_swich));
		View onView = switchGroup.getChildAt(0);
		View offView = switchGroup.getChildAt(1);
		if(SharedPreferencesUtil.getBoolean(this, "renwu", true)){
			onView.setVisibility(View.VISIBLE);
			offView.setVisibility(View.GONE);
		}else{
			onView.setVisibility(View.GONE);
			offView.setVisibility(View.VISIBLE);
		}
		switchGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current state is taken from which child is visible, not from the
				// preferences, so the view and the stored value must stay in step. For example, a
				// click while child 0 is GONE shows it and stores true.
				ViewGroup switchGroup = ((ViewGroup)v);
				View onView = switchGroup.getChildAt(0);
				View offView = switchGroup.getChildAt(1);
				if(onView.getVisibility() == View.GONE){
					onView.setVisibility(View.VISIBLE);
					offView.setVisibility(View.GONE);
					SharedPreferencesUtil.putBoolean(getApplicationContext(), "renwu", true);
				}else{
					offView.setVisibility(View.VISIBLE);
					onView.setVisibility(View.GONE);
					SharedPreferencesUtil.putBoolean(getApplicationContext(),"renwu", false);
				}
			}
		});
	}
	
	/**
	 * Same pattern as renwuLayout, with the key "ticheng".
	 */
	private void tichengLayout(){
		View itemView = findViewById(R.id.ticheng_set);
		((TextView)itemView.findViewById(R.id.seting_item_text)).setText("最新提成");
		ViewGroup switchGroup = ((ViewGroup)itemView.findViewById(R.id.seting_btn_swich));
		View onView = switchGroup.getChildAt(0);
		View offView = switchGroup.getChildAt(1);
		if(SharedPreferencesUtil.getBoolean(this, "ticheng", true)){
			onView.setVisibility(View.VISIBLE);
			offView.setVisibility(View.GONE);
		}else{
			onView.setVisibility(View.GONE);
			offView.setVisibility(View.VISIBLE);
		}
		switchGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewGroup switchGroup = ((ViewGroup)v);
				View onView = switchGroup.getChildAt(0);
				View offView = switchGroup.getChildAt(1);
				if(onView.getVisibility() == View.GONE){
					onView.setVisibility(View.VISIBLE);
					offView.setVisibility(View.GONE);
					SharedPreferencesUtil.putBoolean(getApplicationContext(), "ticheng", true);
				}else{
					offView.setVisibility(View.VISIBLE);
					onView.setVisibility(View.GONE);
					SharedPreferencesUtil.putBoolean(getApplicationContext(),"ticheng", false);
				}
			}
		});
	}
	
	/**
	 * Same pattern with the key "tuiguang". A missing key reads as true, so before any click every
	 * switch starts in the "on" state.
	 */
	private void tuiguangLayout(){
		View itemView = findViewById(R.id.tuiguang_set);
		((TextView)itemView.findViewById(R.id.seting_item_text)).setText("最新推广");
		ViewGroup switchGroup = ((ViewGroup)itemView.findViewById(R.id.seting_btn_swich));
		View onView = switchGroup.getChildAt(0);
		View offView = switchGroup.getChildAt(1);
		if(SharedPreferencesUtil.getBoolean(this, "tuiguang", true)){
			onView.setVisibility(View.VISIBLE);
			offView.setVisibility(View.GONE);
		}else{
			onView.setVisibility(View.GONE);
			offView.setVisibility(View.VISIBLE);
		}
		switchGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewGroup switchGroup = ((ViewGroup)v);
				View onView = switchGroup.getChildAt(0);
				View offView = switchGroup.getChildAt(1);
				if(onView.getVisibility() == View.GONE){
					onView.setVisibility(View.VISIBLE);
					offView.setVisibility(View.GONE);
					SharedPreferencesUtil.putBoolean(getApplicationContext(), "tuiguang", true);
				}else{
					offView.setVisibility(View.VISIBLE);
					onView.setVisibility(View.GONE);
					SharedPreferencesUtil.putBoolean(getApplicationContext(),"tuiguang", false);
				}
			}
		});
	}
	
	/**
	 * Row for the key "appupdate" inside the massage_set item. Besides saving the preference, it
	 * switches the update agent's automatic popup at once.
	 */
	private void updateLayout(){
		View itemView = findViewById(R.id.massage_set);
		((TextView)itemView.findViewById(R.id.seting_item_text)).setText("自动更新");
		ViewGroup switchGroup = ((ViewGroup)itemView.findViewById(R.id.seting_btn_swich));
		View onView = switchGroup.getChildAt(0);
		View offView = switchGroup.getChildAt(1);
		if(SharedPreferencesUtil.getBoolean(this, "appupdate", true)){
			onView.setVisibility(View.VISIBLE);
			offView.setVisibility(View.GONE);
		}else{
			onView.setVisibility(View.GONE);
			offView.setVisibility(View.VISIBLE);
		}
		switchGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewGroup switchGroup = ((ViewGroup)v);
				View onView = switchGroup.getChildAt(0);
				View offView = switchGroup.getChildAt(1);
				if(onView.getVisibility() == View.GONE){
					onView.setVisibility(View.VISIBLE);
					offView.setVisibility(View.GONE);
					SharedPreferencesUtil.putBoolean(getApplicationContext(), "appupdate", true);
					// Only the popup flag changes here. The preference is what this screen reads
					// back the next time it is built.
					UmengUpdateAgent.setUpdateAutoPopup(true);
				}else{
					offView.setVisibility(View.VISIBLE);
					onView.setVisibility(View.GONE);
					SharedPreferencesUtil.putBoolean(getApplicationContext(),"appupdate", false);
					UmengUpdateAgent.setUpdateAutoPopup(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout_btn:
			// Logout runs on a new thread. It clears the session through YinweidaoApp.logout,
			// closes the activities tracked by ActivityManager, and then stops the push service
			// for the application context.
			new Thread(){
				@Override
				public void run() {
					YinweidaoApp.logout();
					ActivityManager.finishAll();
					PushManager.stopWork(getApplicationContext());
				}
			}.start();
			break;
		}
	}
	
}
