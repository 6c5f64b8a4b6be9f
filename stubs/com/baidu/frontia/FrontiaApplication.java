// Stand-in for com.baidu.frontia.FrontiaApplication of the Baidu Frontia/push SDK, which cannot be
// had here. YinweidaoApp extends it; the real one set up the SDK in onCreate, this one is a plain
// Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
