package com.android.yinweidao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享
 */
public class WechatSDK {

	/**
	 * The app id given by the WeChat open platform; replace it with the registered one.
	 */
	public static final String APP_ID = "wx0000000000000000";

	private static final int THUMB_SIZE = 120;

	private static WechatSDK instance = null;

	private IWXAPI api = null;
	private boolean registered = false;

	private WechatSDK() {

	}

	public static synchronized WechatSDK getInstance() {
		if (instance == null) {
			instance = new WechatSDK();
		}
		return instance;
	}

	/**
	 * Shares a web page to WeChat. Without a WeChat app installed it only shows a toast saying
	 * so.
	 * 
	 * @param scene SendMessageToWX.Req.WXSceneSession (0, a chat) or WXSceneTimeline (1, moments)
	 * @return whether the request was handed to WeChat
	 */
	public boolean shareWeb(Context context, String url, String title,
			String description, Bitmap thumb, int scene) {
		if (api == null) {
			// The application context is used because the api object lives on in the singleton and
			// must not hold the calling Activity.
			api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
		}
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "您还没有安装微信，无法分享", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!registered) {
			// Retried on every share until registerApp returns true. This runs only once WeChat is
			// known to be installed.
			registered = api.registerApp(APP_ID);
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			msg.thumbData = toThumbData(thumb);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time makes the transaction string differ between calls made in different
		// milliseconds.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		return api.sendReq(req);
	}

	/**
	 * A JPEG of the bitmap scaled to fit THUMB_SIZE, with the quality lowered until it is within
	 * WeChat's thumbnail limit.
	 */
	private byte[] toThumbData(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap thumb = bitmap;
		if (width > THUMB_SIZE || height > THUMB_SIZE) {
			// One factor for both sides keeps the aspect ratio: 400x300 gives scale 0.3 and so
			// 120x90. Math.max(1, ...) stops a very thin image from scaling to 0 pixels, which
			// createScaledBitmap rejects.
			float scale = Math.min((float) THUMB_SIZE / width, (float) THUMB_SIZE / height);
			thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)),
					Math.max(1, (int) (height * scale)), true);
		}
		byte[] data;
		int quality = 90;
		// Tries quality 90, 80, ... down to 10 and stops after the quality-10 attempt, so the
		// result can still be over the limit for a busy image.
		do {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
			data = out.toByteArray();
			quality -= 10;
		} while (data.length > WXMediaMessage.THUMB_LENGTH_LIMIT && quality > 0);
		// Only the scaled copy made here is recycled. The caller's bitmap stays usable.
		if (thumb != bitmap) {
			thumb.recycle();
		}
		return data;
	}
}
