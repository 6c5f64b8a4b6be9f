package com.android.yinweidao.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.yinweidao.R;
import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.util.TitleUtil;

/**
 * Shows the page whose address comes in the Urls.URL_DETAIL extra, under the title from the
 * Urls.WEB_ACTIVITY_TITLE extra.
 */
public class WebActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_web_layout);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		String url = getIntent().getStringExtra(Urls.URL_DETAIL);
		String title = getIntent().getStringExtra(Urls.WEB_ACTIVITY_TITLE);
		// A missing title extra shows an empty title rather than passing null on.
		TitleUtil.setTitle(this, title == null ? "" : title);

		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		// Needed for pages that rely on script. The lint warning this raises is suppressed on
		// init.
		settings.setJavaScriptEnabled(true);
		// Links inside the page open in this view instead of an outside browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and closes the screen only on the first page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Loading is stopped before destroy. After destroy the WebView must not be touched,
			// since it is no longer usable.
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
}
