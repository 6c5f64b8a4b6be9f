// Stand-in for com.umeng.update.UmengDownloadListener of the Umeng update SDK (not available here).
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
