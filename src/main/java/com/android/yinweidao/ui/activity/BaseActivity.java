/*
 * Base activity that hides the title bar, reports resume and pause to Umeng analytics, and keeps
 * one RotateDialog as a loading indicator. showRotateDialog and hideRotateDialog may be called
 * from any thread because they hand prebuilt runnables to runOnUiThread. The show runnable opens
 * the dialog only when the show count nShow is zero. Both runnables are created in onCreate, so
 * these helpers work only after super.onCreate has run.
 */
package com.android.yinweidao.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.ui.widget.RotateDialog;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	/**
	 * Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
	 */
	protected static final int millisInFuture = 2 * 60 * 1000;
	protected static final int countDownInterval = 1000;
	protected AQuery aQuery;
	protected RotateDialog dialog;
	/**
	 * One instance is reused for every show call, and its text is read when run executes, so if
	 * two calls are queued before either runs, both use the later text.
	 */
	private ShowTextLoadingRunnable rShowLoading = null;

	private Runnable rHideLoading = null;
	private Object loadingSignal = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loadingSignal = new Object();
		super.onCreate(savedInstanceState);
		// in every activity, we always need to request the window
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aQuery = new AQuery(this);
		dialog = new RotateDialog(this,R.style.RotateDialog);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancelled dialog lowers the count without taking the lock; from one open show
				// the count returns to zero, so the next show opens the dialog again.
				nShow--;
			}
		});
		rShowLoading = new ShowTextLoadingRunnable(){
			@Override
			public void run(String text) {
				synchronized(loadingSignal){
					dialog.setTips(text);
					if(nShow == 0)
						dialog.show(text);	
					nShow++;
					return;
				}
			}
			
		};
		// Any hide closes the dialog, because the count after the decrement is forced back to
		// zero. Starting from zero, as after a cancel, a hide leaves the count at zero too, so the
		// next show opens the dialog.
		rHideLoading = new Runnable(){
			@Override
			public void run() {
				synchronized(loadingSignal){
					nShow--;
					if(nShow!=0) nShow=0;
					if(nShow == 0)
						dialog.dismiss();
					return;
				}
			}
			
		};
	}
	/**
	 * It is public and takes a View so a layout can name it as a click handler; it only closes the
	 * activity.
	 */
	public void onBack(View view) {
		finish();
	}	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@SuppressWarnings("unused")
	protected void showToast(String str, int dura) {
		Toast.makeText(this, str, dura).show();
	}
	@SuppressWarnings("unused")
	protected void showToast(int strID, int dura) {
		Toast.makeText(this, strID, dura).show();
	}
	protected String getResString(int resID){
		return getResources().getString(resID);
	}
	protected int getResInt(int resID){
		return getResources().getInteger(resID);
	}
	
	protected void showRotateDialog(){
		rShowLoading.setText(null);
		runOnUiThread(rShowLoading);
	}
	protected void showRotateDialog(String text){
		rShowLoading.setText(text);
		runOnUiThread(rShowLoading);
	}
	protected void hideRotateDialog(){
		runOnUiThread(rHideLoading);
	}
	private int nShow=0;
	protected static abstract class ShowTextLoadingRunnable implements Runnable{
		private String text=null;
		public void setText(String text){
			this.text = text;
		}
		@Override
		public void run() {
			run(text);
		}
		public abstract void run(String text);
	}
}
