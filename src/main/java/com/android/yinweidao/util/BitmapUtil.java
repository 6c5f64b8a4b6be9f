package com.android.yinweidao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtil {

	private static final String DIRECTORY = "yinweidao";

	/**
	 * Writes the bitmap to PhoneUtil.getPhoneDirectory + "/yinweidao/" + fileName, replacing
	 * any file there; a name ending in .png is saved as PNG, any other as JPEG.
	 * 
	 * @return false when the bitmap is null or the file cannot be written
	 */
	public static boolean saveBitmap(Context context, Bitmap bitmap, String fileName) {
		if (bitmap == null || fileName == null) {
			return false;
		}
		File dir = new File(PhoneUtil.getPhoneDirectory(context) + File.separator + DIRECTORY);
		// mkdirs also returns false for a folder that already exists, so existence is checked
		// first.
		if (!dir.exists() && !dir.mkdirs()) {
			Log.w("BitmapUtil", "cannot create " + dir);
			return false;
		}
		// The test ignores case, so ".PNG" is saved as PNG too.
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			// The quality 90 applies to JPEG only. PNG ignores it.
			boolean ret = bitmap.compress(format, 90, out);
			out.flush();
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					// A failed close is only logged and does not change the result returned.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
