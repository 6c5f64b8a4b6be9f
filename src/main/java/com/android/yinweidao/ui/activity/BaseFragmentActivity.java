/*
 * Same loading-dialog and analytics base as the plain activity, for activities built on the
 * support FragmentActivity. It adds a back helper that pops a fragment off the back stack before
 * it will finish the activity. The dialog has no cancel listener here, so a cancel leaves the show
 * count unchanged.
 */
package com.android.yinweidao.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.ui.widget.RotateDialog;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity  extends FragmentActivity{
	private FragmentManager fm = null;
	protected AQuery aQuery;
	protected RotateDialog dialog;
	/**
	 * Shared show runnable, so the text set by the last call before it runs is the text that gets
	 * shown.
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

		fm = this.getSupportFragmentManager();
		aQuery = new AQuery(this);
		dialog = new RotateDialog(this,R.style.RotateDialog);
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
		rHideLoading = new Runnable(){
			@Override
			public void run() {
				synchronized(loadingSignal){
					nShow--;
					// Only a positive count is forced to zero. Starting from zero, a hide leaves
					// nShow at -1 and skips dismiss; the next show then sees -1, does not open the
					// dialog and brings the count back to zero.
					if(nShow>0) nShow=0;
					if(nShow == 0)
						dialog.dismiss();
					return;
				}
			}
			
		};
	}

	/**
	 * If there are entries on the fragment back stack it pops one, which popBackStack does
	 * asynchronously; with none it closes the activity. fm is assigned in onCreate, so calling
	 * this earlier throws a NullPointerException.
	 */
	protected void returnBack() {
		int fCount = fm.getBackStackEntryCount();
		if (fCount > 0)
			fm.popBackStack();
		else {
			finish();
		}
	}
	
	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	protected void showToast(String str, int dura) {
		Toast.makeText(this, str, dura).show();
	}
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
