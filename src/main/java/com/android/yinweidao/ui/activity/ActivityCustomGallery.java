/*
 * Lets the user pick one image from the device's external MediaStore images and returns its file
 * path to the caller. onCreate adds a CustomGallery fragment backed by an adapter over images,
 * then starts a cursor loader over image rows, newest ids first. onLoadFinished copies each row's
 * id and path into GalleryItem objects and swaps in a new adapter. The adapter draws micro
 * thumbnails from MediaStore, caching them weakly by position, and falls back to loading the file
 * itself when no thumbnail exists. A click returns the path with RESULT_OK under
 * PARAM_TAG_RETURN_PHOTO; the guide bar's left button or Back returns RESULT_CANCELED.
 */
package com.android.yinweidao.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.yinweidao.R;
import com.android.yinweidao.ui.fragment.CustomGallery;
import com.android.yinweidao.ui.widget.GuideBar;
import com.android.yinweidao.util.ListUtil;
import com.androidquery.AQuery;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义相册
 *
 */
public class ActivityCustomGallery extends BaseFragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/** 结果：失败 */
	public static final int RESULT_FAILED = -2;
	/** 得到的图片：返回路径 */
	public static final String PARAM_TAG_RETURN_PHOTO = "data";

	/** Tag：自定义相册Fragment */
	private static final String TAG_CUSTOM_GALLERY = "gallery";
	/** 获取图片的加载器的id */
	private static final int LOADER_ID_IAMGE = 1;
	/** 获取缩略图的加载器的id */
	private static final int LOADER_ID_THUMBNAIL = 2;
	
	/** 提示栏 */
	private GuideBar guide = null;
	/** 列表每项图片的宽度 */
	private int width = 0;
	/** 相册列表 */
	private CustomGallery gallery = null;
	/** 适配器 */
	private GalleryAdapter galleryAdapter = null;
	/** 相册里图片集合 */
	public ArrayList<GalleryItem> images = null;
	/** 查询图片的列 */
	private static String[] PICTURE_COLUMNS = {
		MediaStore.Images.Media._ID, 
		MediaStore.Images.Media.MINI_THUMB_MAGIC,
		MediaStore.Images.Media.DATA 
	};
	/** 查询缩略图的列 */
	private static String[] THUMBNAIL_COLUMNS = {
		MediaStore.Images.Thumbnails._ID,
		MediaStore.Images.Thumbnails.IMAGE_ID,
		MediaStore.Images.Thumbnails.DATA 
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common_fragment_container);

		// This pixel width is used only in the fallback path, where AQuery loads the full file
		// scaled to this width.
		width = getResources().getDimensionPixelSize(
				R.dimen.custom_gallery_width);

		guide = (GuideBar) findViewById(R.id.guide_bar);
		guide.setOnLeftViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				returnBack();
			}
		});

		gallery = new CustomGallery();
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The path comes from the tag that getView put on the image view, not from images
				// by position.
				String sFile = (String) view.findViewById(R.id.iv_image)
						.getTag();
				// The launching intent is reused as the result, so any extras it carried go back
				// along with the photo path.
				Intent it = getIntent();
				Bundle b = new Bundle();
				b.putString(PARAM_TAG_RETURN_PHOTO, sFile);
				it.putExtras(b);
				setResult(RESULT_OK, it);
				finish();
			}
		});

		// images has not loaded yet at this point; onLoadFinished replaces the adapter once the
		// cursor arrives.
		setData(images);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.f_container, gallery, TAG_CUSTOM_GALLERY)
				.commitAllowingStateLoss();
		// Only the image loader is started here; its rows arrive in onLoadFinished.
		getSupportLoaderManager().initLoader(LOADER_ID_IAMGE, null, this);

	}

	/**
	 * 设置数据
	 * 
	 * @param data 数据
	 */
	private void setData(List<GalleryItem> data) {
		// Each call builds a new adapter rather than notifying the old one, so the thumbnail cache
		// starts empty after every load.
		if (null != gallery) {
			galleryAdapter = new GalleryAdapter(this, data);
			gallery.setAdapter(galleryAdapter);
		}

	}

	/**
	 * 相册列表的适配器
	 *
	 */
	private class GalleryAdapter extends BaseAdapter {

		/** 上下文 */
		private Context context = null;
		/** 数据源 */
		private List<GalleryItem> data = null;
		/** 列 */
		private String[] cols = { MediaStore.Images.Media.DATA };
		/** 内容解析器 */
		private ContentResolver cr = null;
		/** 缩略图缓存 */
		private SparseArray<WeakReference<Bitmap>> caches = null;

		/**
		 * data can be null before the first load; getCount goes through ListUtil.getSize rather
		 * than calling size() directly.
		 */
		public GalleryAdapter(Context context, List<GalleryItem> data) {
			this.context = context;
			this.data = data;
			cr = context.getContentResolver();
			caches = new SparseArray<>();
		}

		@Override
		public int getCount() {
			return ListUtil.getSize(data);
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused as it is, and only its image and tag are reset below.
			if (null == convertView) {
				convertView = View.inflate(context,
						R.layout.item_gallery_image, null);
			}
			AQuery aq = new AQuery(convertView);
			GalleryItem item = (GalleryItem) getItem(position);
			// The cache is keyed by list position, and weak references let the system reclaim
			// bitmaps; a reclaimed entry is fetched again on the next draw.
			WeakReference<Bitmap> wr = caches.get(position);
			Bitmap bm = null;
			if (null != wr) {
				bm = wr.get();
			}
			if (null == bm) {
				// getThumbnail returns null when no thumbnail exists, and that empty result is
				// cached too, so it is retried only on a later draw.
				bm = MediaStore.Images.Thumbnails.getThumbnail(cr, item.id, MediaStore.Images.Thumbnails.MICRO_KIND,
						null);
				wr = new WeakReference<Bitmap>(bm);
				caches.put(position, wr);
			}
			if (bm != null) {
				// The file path is always set as the tag, in both branches, because the click
				// handler reads it back from there.
				aq.id(R.id.iv_image).tag(item.data).image(bm);
			} else {
				aq.id(R.id.iv_image).tag(item.data)
						.image(new File(item.data), width);
			}

			return convertView;
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle params) {
		CursorLoader loader = null;
		// Sorting by _ID descending lists the most recently added images first.
		if (LOADER_ID_IAMGE == id) {
			loader = new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					PICTURE_COLUMNS, null, null,
					MediaStore.Images.Media._ID + " desc");
		} else if (LOADER_ID_THUMBNAIL == id) {
			// The sort names Images.Media._ID, which is the same _id column that the thumbnails
			// table has.
			loader = new CursorLoader(this,
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					THUMBNAIL_COLUMNS, null, null,
					MediaStore.Images.Media._ID +" desc");
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor c) {
		// Only the image loader's cursor is read; indexes 0 and 2 follow PICTURE_COLUMNS, which
		// are _ID and DATA.
		if (null != c && LOADER_ID_IAMGE == loader.getId()) {
			// A new list is built on every delivery, so a re-query replaces the previous items
			// instead of adding to them.
			images = new ArrayList<>(c.getCount());
			while (c.moveToNext()) {
				GalleryItem item = new GalleryItem();
				item.id = c.getLong(0);				
				item.data = c.getString(2);
				
				images.add(item);
			}
			// The loader owns the cursor and may deliver it again, so it is left open and moved back
			// before its first row.
			c.moveToPosition(-1);

			setData(images);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The cancel result is set before the default handling of Back finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * id is the MediaStore image row id used to look up the thumbnail; data is the image file path
	 * that is returned to the caller.
	 */
	private static class GalleryItem {
		public long id;
		public String data;
		public String thumb = null;
	}
}
