/*
 * Gets images for the app: a dialog offers a gallery or the camera, each started for a result with
 * its own request code, so the calling Activity must handle those codes in onActivityResult. The
 * camera writes its photo to the cache file passed in. Other helpers start a crop, add a file to
 * the media store, turn a content uri into a file path, and copy a picture to another file,
 * shrinking it by power-of-two sampling when it is well over a target size.
 */
package com.android.yinweidao.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.yinweidao.ui.activity.ActivityCustomGallery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePickerUtil {
	/**
	 * These codes let onActivityResult tell a gallery result from a camera result.
	 */
	public static final int REQUEST_CODE_GALLERY = 10001;// 选择图库文件
	public static final int REQUEST_CODE_CAMERA = 10002;// 拍照获取图片

	/**
	 * 显示选择对话框
	 */
	public static void showImagePickerModeDialog(final Activity act,
			CharSequence[] items, final File cacheFile) {
		new AlertDialog.Builder(act).setTitle("选择").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items, so items must list the gallery choice first and
				// the camera second; any further entry does nothing.
				switch (which) {
				// 相册选取
				case 0:
					getPhotoFromGallery(act, cacheFile);
					break;
				// 拍照
				case 1:
					getPhotoFromCamera(act, cacheFile);
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 从相册得到图片,使用自己写的相册类
	 */
	public static void getPhotoFromGallery(final Activity act, File cacheFile) {
		Intent it = new Intent(act, ActivityCustomGallery.class);
		act.startActivityForResult(it, REQUEST_CODE_GALLERY);
	}

	/**
	 * 拍照取图
	 */
	public static void getPhotoFromCamera(final Activity act, File cacheFile) {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full picture into cacheFile, so the caller reads
		// that file when REQUEST_CODE_CAMERA comes back.
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cacheFile));
		act.startActivityForResult(it, REQUEST_CODE_CAMERA);
	}

	/**
	 * 剪切 @param act @param uri @param outputW @param outputH @return
	 * void
	 */
	public static void zoomPhoto(Activity act, Uri uri, int outputW, int outputH) {
		// 图片的URI不存在
		if (uri == null) {
			Log.i("tag", "The uri is not exsit.");
		}
		// "return-data" set to true asks the crop activity to put the cropped bitmap in the result
		// Intent; the result arrives with request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputW); // 裁剪框比例
		intent.putExtra("aspectY", outputW);

		intent.putExtra("outputX", outputW); // 输出图片大小
		intent.putExtra("outputY", outputW);
		intent.putExtra("return-data", true); // 直接返回

		act.startActivityForResult(intent, 2);
	}

	/**
	 * 更新图库 <br>
	 * 
	 * @param @param context
	 * @param @param bmFileName
	 * @param @param description
	 * @return void
	 */
	public static void forceUpdateGalleryIndex(Context context,
			String bmFileName, String description) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.DATA, bmFileName);
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
		// Inserts a row pointing at the given path so the gallery lists the file; the MIME type is
		// always recorded as image/png.
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * uri转图片文件 <br>
	 * 
	 * @param @param ctx
	 * @param @param uri
	 * @param @return
	 * @return File
	 */
	public static File uriToFile(Context ctx, Uri uri) {
		File file = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Only the first row's DATA column is used; a null cursor or an empty result returns null.
		Cursor c = ctx.getContentResolver().query(uri, proj, null, null, null);
		if (c != null) {
			int count = c.getCount();
			if (count > 0) {
				int actual_image_column_index = c
						.getColumnIndex(MediaStore.Images.Media.DATA);
				c.moveToFirst();
				String img_path = c.getString(actual_image_column_index);
				file = new File(img_path);
			}
			c.close();
		}
		return file;
	}

	/**
	 * 按比例缩放图片<br>
	 * 
	 * @param @param f 原图片
	 * @param @param fOut 缩放后输出的图片
	 * @param @param sizeOfByte 目标大小
	 * @return 采样比例, 失败时为 -1
	 */
	public static double scalePictureToSize(File f, File fOut, long sizeOfByte) {
		double scale = -1;
		if (f == null || !f.exists() || fOut == null) {
			return scale;
		}
		if (!fOut.exists()) {
			try {
				fOut.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return scale;
			}
		}
		long size = f.length();
		int n = -1;
		// The loop stops at the first n where size / 4^n falls below 1.5 times the target. For
		// example, 2,000,000 bytes with a 400,000 target gives a limit of 600,000; n=0 leaves
		// 2,000,000, n=1 leaves 500,000, so n=1 and the sample size is 2.
		long limit = sizeOfByte + sizeOfByte / 2;
		// 每次采样比例翻倍, 图片大小约缩小为四分之一
		do {
			n++;
		} while (size / Math.pow(4, n) >= limit);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = (int) Math.pow(2, n);
		// A sample size above 1 decodes and re-encodes the picture; a size of 1 means the file is
		// already near the target and is copied byte for byte.
		if (1 < opt.inSampleSize) {
			Bitmap bm = null;
			try {
				bm = BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
				System.gc();
				try {
					bm = BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
				} catch (OutOfMemoryError oome2) {
					oome.printStackTrace();
					// Doubling the sample size leaves a quarter of the pixels to hold in memory.
					n++;
					opt.inSampleSize = (int) Math.pow(2, n);
					try {
						bm = BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
					} catch (OutOfMemoryError oome3) {
						oome.printStackTrace();
						return -1; // 不能操作图片
					}
				}
			}
			if (bm != null) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(fOut);
					// The output is always written as JPEG at quality 100, whatever the input
					// format, and its size is not checked against the target afterwards.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
					return scale;
				} catch (IOException e2) {
					e2.printStackTrace();
					return scale;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						out = null;
					}
				}
				// The bitmap's pixels are freed once the file is written.
				bm.recycle();
				bm = null;
			}
		} else {
			try {
				FileInputStream in = new FileInputStream(f);
				FileOutputStream out = new FileOutputStream(fOut);
				// Copies in 4096-byte blocks until read returns -1 at end of file.
				byte[] buffer = new byte[4096];
				int c = -1;
				while (true) {
					c = in.read(buffer);
					if (c == -1) {
						break;
					}
					out.write(buffer, 0, c);
				}
				out.flush();
				in.close();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return scale;
			} catch (IOException e) {
				e.printStackTrace();
				return scale;
			}
		}
		// The value returned is the sample size used, even if the decode gave null; a failed write
		// returns -1 above.
		return opt.inSampleSize;
	}

}
