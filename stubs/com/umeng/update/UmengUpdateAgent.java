// Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK, which cannot be had here.
// No update server exists, so a check always finds no update: the listener gets UpdateStatus.No on
// the main thread, and with nothing found there is nothing to pop up or download.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener updateListener = null;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void update(Context context) {
		final UmengUpdateListener l = updateListener;
		final UpdateResponse response = new UpdateResponse(false);
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (null != l) {
					l.onUpdateReturned(UpdateStatus.No, response);
				}
			}
		});
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Nothing is ever found, so nothing is downloaded or popped up: these settings have no use. */
	public static void setDownloadListener(UmengDownloadListener listener) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		if (null == updateInfo || !updateInfo.hasUpdate) {
			return;
		}
		// The SDK's dialog offers a download; this one only shows version and log.
		new AlertDialog.Builder(context)
				.setTitle(updateInfo.version)
				.setMessage(updateInfo.updateLog)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
