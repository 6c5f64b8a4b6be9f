package com.android.yinweidao.ui.activity;

import android.os.Bundle;

import com.android.yinweidao.R;
import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.util.TitleUtil;

/**
 * Shows the software service agreement page in a WebView.
 */
public class ServiceAgreementActivity extends BaseActivity {


	/**
	 * Address of the agreement page on the API server; it is loaded once in init().
	 */
	private static final String URL = Urls.XIE_YI_URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_agreement);
		init();
	}

	private void init(){
		TitleUtil.setTitle(this, "软件服务协议");
		aQuery.id(R.id.service_webview).getWebView().loadUrl(URL);
	}
	
}
