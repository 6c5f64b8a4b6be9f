/*
 * Lays out one calendar month on screen: a background picture, a photo the user can pan, zoom and
 * rotate, a month image and an editable caption, all stored in the calendar's own pixel units and
 * scaled to fit the view. setCalendarTaskMonthData and the setters fill ScalePosition records.
 * After the root view lays out, onInitCalendarSize fits and centres psCalendar. The container's
 * layout listener then applies the calendar's scale and offset to every view bound by tag.
 * enabled() switches between the editable layers and a preview picture. getPhotoResult and
 * getTextResult turn the on-screen state back into calendar units as JSON fragments.
 */
package com.android.yinweidao.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.LICalendarTaskMonth;
import com.android.yinweidao.ui.ImageDisplayMatrixUtil;
import com.android.yinweidao.ui.ScalePosition;
import com.android.yinweidao.ui.dialog.BottomDialogBuilder;
import com.android.yinweidao.ui.widget.AdvancedEditText;
import com.android.yinweidao.ui.widget.AdvancedEditText.OnPreImeKeyEventListener;
import com.android.yinweidao.util.StringUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class FragmentDesignCalendarMonth extends BaseFragment {
	/**
	 * Zoom limits passed to the PhotoView.
	 */
	private final float MIN_SCALE = 0.5f;
	private final float MAX_SCALE = 2.5f;
	/**
	 * The photo is requested at 1.75 times the on-screen photo-area width, so a 400 px wide area
	 * asks AQuery for a 700 px bitmap.
	 */
	private final float IMAGE_SCALE = 1.75f;
	private AQuery aq = null;
	private View vContainer = null;
	private ImageView ivCalendarBackgroud = null;
	private PhotoView pvPhoto = null;
	private ImageView ivAdd = null;
	private ImageView ivMonth = null;
	private TextView tvText = null;
	private ImageView ivEditText = null;
	/**
	 * Lets onInitCalendarSize run once per view. It is cleared when a layout reports all-zero
	 * previous bounds, meaning the view was just attached.
	 */
	private boolean isInitialized = false;
	/**
	 * psContainer holds the root view bounds. psCalendar holds the calendar's actual size plus its
	 * fit scale and offset. psPhotoContainer, psMonth and psText are positions in calendar pixels.
	 * psPhoto holds the chosen file's pixel size.
	 */
	private ScalePosition psContainer = null;
	private ScalePosition psCalendar = null;
	private String urlCalendar = null;
	private String urlPreview = null;
	private ScalePosition psPhotoContainer = null;
	private ScalePosition psPhoto = null;
	private File fPhoto = null;
	/**
	 * Keeps the user's pan, zoom and rotation across view destruction. cb reapplies it after the
	 * photo loads, and setPhotoImage resets it for a new file.
	 */
	private Matrix mImageMatrix = null;
	private OnClickListener lChangePhoto = null;
	private BitmapAjaxCallback cb = null;
	private ScalePosition psMonth = null;
	private String sMonth = null;
	private String text = null;
	/**
	 * The pencil icon stays visible until the caption dialog is first committed.
	 */
	private boolean showEditText = true;
	private int maxTextLength = 0;
	private ScalePosition psText = null;
	private float textSize = 10;
	private int textColor = Color.WHITE;
	private boolean enabled = true;
	/**
	 * Set by the cancel listener so the dismiss that follows a cancel discards the edit instead of
	 * committing it.
	 */
	private boolean isCancelling = false;
	private boolean selfDesign = true;
	private Typeface typeFace = null;
	
	public FragmentDesignCalendarMonth() {
		psContainer = new ScalePosition();
		psCalendar = new ScalePosition();
		psPhoto = new ScalePosition();
		psPhotoContainer = new ScalePosition();
		mImageMatrix = new Matrix();
		psMonth = new ScalePosition();
		psText = new ScalePosition();
		cb = new BitmapAjaxCallback() {
			
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				// The loaded bitmap is set even when the view fields are already null. The checks
				// below only guard the fragment's own fields.
				iv.setImageBitmap(bm);
				// The view may have been destroyed while the photo loaded; the next view loads it
				// again.
				if (null == pvPhoto) {
					return;
				}
				if (null != bm) {
					int width = bm.getWidth();
					// Ratio of the loaded bitmap width to the file width, i.e. the downsampling
					// factor that getPhotoResult divides out.
					psPhoto.scale = width / psPhoto.getOrginalWidth();
					ivAdd.setVisibility(View.GONE);
				}
				// Restores the saved matrix after every load, including a reload after the view
				// was recreated.
				pvPhoto.setSuppMatrix(mImageMatrix);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = View.inflate(getActivity(), R.layout.calendar_creator, null);
		aq = new AQuery(contentView);
		vContainer = contentView.findViewById(R.id.container_calendar);
		ivCalendarBackgroud = (ImageView)contentView.findViewById(R.id.iv_bk_calendar);
		pvPhoto = (PhotoView) contentView.findViewById(R.id.pv_photo);
		ivAdd = (ImageView) contentView.findViewById(R.id.iv_add);
		ivMonth = (ImageView)contentView.findViewById(R.id.iv_month);
		tvText = (TextView)contentView.findViewById(R.id.tv_text);
		ivEditText = (ImageView)contentView.findViewById(R.id.iv_edit_text);
		// The font is loaded from assets once per fragment instance and reused when the view is
		// recreated.
		if (null == typeFace) {
			typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fzss.ttf");
		}
		tvText.setTypeface(typeFace);
		contentView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// The first pass has zero old bounds, so fitting happens on the first later pass
				// whose previous bounds are real.
				if ((0 == oldLeft) && (0 == oldTop) && (0 == oldRight) && (0 == oldBottom)) {
					isInitialized = false;
				} else if (!isInitialized) {
					isInitialized = true;
					onInitCalendarSize(left, top, right, bottom);
				}
			}
		});
		vContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// Each container layout recomputes all four bound views from psCalendar. This
				// relies on the bindViewPosition tags set below being in place, since getTag would
				// otherwise return null.
				scaleAndPlaceOnTarget(pvPhoto, psCalendar);
				scaleAndPlaceOnTarget(ivAdd, psCalendar);
				scaleAndPlaceOnTarget(ivMonth, psCalendar);
				scaleAndPlaceOnTarget(tvText, psCalendar);
				// The 4/3 factor and psCalendar.scale turn the stored text size into pixels at the
				// current calendar scale; the setTextSize call after these listeners uses the same
				// formula so the first layout and later layouts agree.
				tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * psCalendar.scale * 4.0f / 3.0f));
				// Runs after tvText is placed because it reads psText's scaled edges, which were
				// just updated.
				updateEditTextIconPosition(
						(int)psText.getScaleLeft(),
						(int)psText.getScaleTop(), 
						(int)psText.getScaleRight(), 
						(int)psText.getScaleBottom());
			}
		});
		// lChangePhoto may still be null here; setOnClickPhotoListener reapplies it once a view
		// exists.
		ivAdd.setOnClickListener(lChangePhoto);
		bindViewPosition(pvPhoto, psPhotoContainer);
		pvPhoto.setMinimumScale(MIN_SCALE);
		pvPhoto.setMaximumScale(MAX_SCALE);
		bindViewPosition(ivAdd, psPhotoContainer);
		bindViewPosition(ivMonth, psMonth);
		bindViewPosition(tvText, psText);
		tvText.setText(text);
		// With a stored size of 12 and a calendar scale of 0.5, this gives 12 * 0.5 * 4 / 3 = 8
		// px.
		tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * psCalendar.scale * 4.0f / 3.0f);
		tvText.setTextColor(textColor);
		tvText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInput();
			}
		});
		if (showEditText) {
			ivEditText.setVisibility(View.VISIBLE);
		} else {
			ivEditText.setVisibility(View.INVISIBLE);
		}
		// Setters called before the view existed only stored values. This call loads the images
		// and sets the visibilities for the current state.
		enabled(enabled);
		return contentView;
	}
	
	@Override
	public void onDestroyView() {
		// Must run before releaseBitmap and before pvPhoto is nulled, or the user's placement is
		// lost.
		mImageMatrix.set(pvPhoto.getSuppMatrix());
		releaseBitmap();
		// Nulling the views is what the setters and the load callback test to skip view work while
		// no view exists.
		aq = null;
		vContainer = null;
		ivCalendarBackgroud = null;
		pvPhoto = null;
		ivAdd = null;
		ivMonth = null;
		tvText = null;
		ivEditText = null;
		super.onDestroyView();
	}
	
	public void setCalendarTaskMonthData(LICalendarTaskMonth data) {
		// The calendar size goes first so psCalendar.scale is set before the child positions below
		// copy it. Widths and heights become right and bottom edges.
		setCalendarActualSize(data.width, data.height);
		setPhotoActualPositionReferCalendar(
				data.photoX, 
				data.photoY, 
				data.photoX + data.photoWidth, 
				data.photoY + data.photoHeight);
		setTextActualSizeReferCalendar(
				data.textX,
				data.textY,
				data.textX + data.textWidth,
				data.textY + data.textHeight);
		setMonthActualSizeReferCalendar(
				data.monthX,
				data.monthY,
				data.monthX + data.monthWidth,
				data.monthY + data.monthHeight);
		// Editing is allowed only when the task has no preview picture.
		enabled = TextUtils.isEmpty(data.preview);
		this.urlCalendar = data.bkCalendarMonth;
		this.urlPreview = data.preview;
		this.sMonth = data.monthDate;
		setText(data.text);
		// Black is used when the colour is missing or cannot be parsed. Color.parseColor throws
		// IllegalArgumentException for unknown strings.
		int textColor = Color.BLACK;
		if (!TextUtils.isEmpty(data.textColor)) {
			try {
				textColor = Color.parseColor(data.textColor);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		setTextColor(textColor);
		setTextSize(data.textSize);
		setMaxTextLength(data.textMaxLength);
		// Refreshes images and visibilities if a view already exists; otherwise onCreateView does
		// it.
		enabled(enabled);
	}
	
	/**
	 * Takes the root's bounds as the available area, scales and centres the calendar in it, then
	 * lays the container out at that rectangle. That layout triggers the container listener, which
	 * places the child views.
	 */
	protected void onInitCalendarSize(int left, int top, int right, int bottom) {
		psContainer.left = left;
		psContainer.top = top;
		psContainer.right = right;
		psContainer.bottom = bottom;
		fitSize(psContainer, psCalendar);
		placeCenter(psContainer, psCalendar);
		vContainer.layout(
				(int)psCalendar.left, 
				(int)psCalendar.top, 
				(int)psCalendar.right,
				(int)psCalendar.bottom);
		ivCalendarBackgroud.layout(
				0,
				0,
				(int)psCalendar.getScaleWidth(),
				(int)psCalendar.getScaleHeight());
		// The background loads only now, because its target width depends on the fitted scale. The
		// editable template or the preview is chosen by enabled.
		setCalendarPicture(enabled ? urlCalendar : urlPreview);
	}
	
	public void setCalendarActualSize(int width, int height) {
		psCalendar.right = psCalendar.left + width;
		psCalendar.bottom = psCalendar.top + height;
		// Refits at once; before the first layout psContainer may still be empty.
		fitSize(psContainer, psCalendar);
	}
	
	private void setCalendarPicture(String url) {
		// AQuery's arguments are: no memory cache, file cache on, target width equal to the scaled
		// calendar width, and no fallback image. The progress view is shown while loading.
		aq.id(ivCalendarBackgroud).progress(R.id.progress).image(url, false, true, (int)(psCalendar.getScaleWidth()), 0);
	}
	
	public void setCalendarImage(String url) {
		urlCalendar = url;
		// When the view is absent or in preview mode, the URL is only stored. enabled() or
		// onInitCalendarSize uses it later.
		if (enabled && (null != ivCalendarBackgroud)) {
			setCalendarPicture(url);
		}
	}
	
	public void setPreviewImage(String image) {
		urlPreview = image;
		if (!enabled && (null != ivCalendarBackgroud)) {
			setCalendarPicture(image);
		}
	}
	
	/**
	 * When designing, the enabled state shows the template with photo and month, and the disabled
	 * state shows the preview with both cleared. When not designing, the preview is shown if
	 * present, otherwise the template, and photo and month are always cleared.
	 */
	public void enabled(boolean enabled) {
		this.enabled = enabled;
		if (null != vContainer) {
			if (selfDesign) {
				if (enabled) {
					setCalendarPicture(urlCalendar);
					aq.id(pvPhoto).image(
							fPhoto, 
							false, 
							(int)(psPhotoContainer.getScaleWidth() * IMAGE_SCALE), 
							cb);
					aq.id(ivMonth).image(sMonth, false, true, (int)(psMonth.getScaleWidth()), 0);
				} else {
					setCalendarPicture(urlPreview);
					pvPhoto.setImageDrawable(null);
					ivMonth.setImageDrawable(null);
				}
			} else {
				if (!TextUtils.isEmpty(urlPreview)) {
					setCalendarPicture(urlPreview);
					pvPhoto.setImageDrawable(null);
					ivMonth.setImageDrawable(null);
				} else {
					setCalendarPicture(urlCalendar);
					pvPhoto.setImageDrawable(null);
					ivMonth.setImageDrawable(null);
				}
			}
			// Layers show only when both enabled and selfDesign hold. The add button also needs no
			// photo chosen, and the pencil also needs showEditText.
			int visible = (enabled && selfDesign) ? View.VISIBLE : View.INVISIBLE;
			pvPhoto.setVisibility(visible);
			tvText.setVisibility(visible);
			ivMonth.setVisibility(visible);
			visible = enabled && selfDesign && (null == fPhoto) ? View.VISIBLE : View.INVISIBLE;
			ivAdd.setVisibility(visible);
			visible = enabled && selfDesign && showEditText ? View.VISIBLE : View.INVISIBLE;
			ivEditText.setVisibility(visible);
		}
	}
	
	public void selfDesign(boolean selfDesign) {
		// Stored only; it takes effect at the next enabled() call.
		this.selfDesign = selfDesign;
	}
	
	public boolean enabled() {
		return enabled;
	}
	
	public boolean selfDesign() {
		return selfDesign;
	}
	
	public void setPhotoActualPositionReferCalendar(int left, int top, int right, int bottom) {
		psPhotoContainer.left = left;
		psPhotoContainer.top = top;
		psPhotoContainer.right = right;
		psPhotoContainer.bottom = bottom;
		updateSizeAndPosition(psPhotoContainer, psCalendar);
	}
	
	public void setOnClickPhotoListener(OnClickListener l) {
		lChangePhoto = l;
		if (null != ivAdd) {
			ivAdd.setOnClickListener(lChangePhoto);
		}
	}
	
	/**
	 * Records the file's pixel size for later scale maths, loads the photo if a view exists, and
	 * clears any placement kept for the previous photo.
	 */
	public void setPhotoImage(File f) {
		fPhoto = f;
		// Only read the image bounds here, the bitmap itself is loaded by AQuery
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
		psPhoto.left = 0;
		psPhoto.top = 0;
		psPhoto.right = opt.outWidth;
		psPhoto.bottom = opt.outHeight;
		if (null != pvPhoto) {
			aq.id(pvPhoto).image(
					fPhoto, 
					false, 
					(int)(psPhotoContainer.getScaleWidth() * IMAGE_SCALE), 
					cb);
		}
		if (null != ivAdd) {
			ivAdd.setVisibility(View.INVISIBLE);
		}
		mImageMatrix.reset();
	}
	
	public File getPhotoImage() {
		return fPhoto;
	}
	
	protected void rotateBy(float deltaDegree) {
		if (null != pvPhoto) {
			// Rotates about the centre of the PhotoView.
			pvPhoto.setRotationBy(deltaDegree, pvPhoto.getWidth() / 2f, pvPhoto.getHeight() / 2f);
		}
	}
	
	// Brings the angle back into the range [0, 360)
	protected float correctDegree(float degree) {
		// For example, 725 becomes 365, then 5 on recursion. -30 becomes 330, and -360 becomes 0.
		if (degree >= 360.0f) {
			degree -= 360.0f;
			if (degree >= 360.0f) {
				return correctDegree(degree);
			}
		} else if (degree < 0.0f) {
			degree += 360.0f;
			if (degree <= 0.0f) {
				return correctDegree(degree);
			}
		}
		return degree;
	}
	
	public Matrix getPhotoMatrix() {
		return (null != pvPhoto) ? pvPhoto.getDisplayMatrix() : null;
	}
	
	/**
	 * Returns null without a view. It builds a matrix that centres the scaled bitmap on the
	 * origin, then rotates and scales it by the values read from the display matrix. The
	 * translation left between that matrix and the display matrix, as reported by
	 * ImageDisplayMatrixUtil, is offset by the photo area's left and top.
	 */
	public PhotoResult getTempPhotoResult() {
		Matrix m = getPhotoMatrix();
		if (null == m) {
			return null;
		} else {
			PhotoResult ret = new PhotoResult();
			ret.scale = ImageDisplayMatrixUtil.getScale(m);
			ret.degree = ImageDisplayMatrixUtil.getRotationDegree(m);
			float deltaX = psPhoto.getScaleWidth() / 2f;
			float deltaY = psPhoto.getScaleHeight() / 2f;
			Matrix mTmp = new Matrix();
			mTmp.postTranslate(-deltaX, -deltaY);
			mTmp.postRotate(ret.degree);
			mTmp.postScale(ret.scale, ret.scale);
			float x = ImageDisplayMatrixUtil.getTranslateX(mTmp, m);
			float y = ImageDisplayMatrixUtil.getTranslateY(mTmp, m);
			ret.x = Math.round(psPhotoContainer.left + x);
			ret.y = Math.round(psPhotoContainer.top + y);
			return ret;
		}
	}
	
	public PhotoResult getPhotoResult() {
		Matrix m = getPhotoMatrix();
		if (null == m) {
			return null;
		} else {
			PhotoResult ret = new PhotoResult();
			// The screen scale divided by the decode factor. For example, a container scale of 0.5
			// and psPhoto.scale of 0.25 give 2, so a display zoom of 1.2 is reported as 0.6
			// against the original file.
			float exScale = psPhotoContainer.scale / psPhoto.scale;
			ret.scale = ImageDisplayMatrixUtil.getScale(m);
			ret.degree = ImageDisplayMatrixUtil.getRotationDegree(m);
			float deltaX = psPhoto.getScaleWidth() / 2f;
			float deltaY = psPhoto.getScaleHeight() / 2f;
			Matrix mTmp = new Matrix();
			mTmp.postTranslate(-deltaX, -deltaY);
			mTmp.postRotate(ret.degree);
			mTmp.postScale(ret.scale, ret.scale);
			float x = ImageDisplayMatrixUtil.getTranslateX(mTmp, m);
			float y = ImageDisplayMatrixUtil.getTranslateY(mTmp, m);
			// Must come after mTmp is built, because mTmp needs the on-screen zoom, not the
			// converted one.
			ret.scale = ret.scale / exScale;
			// Screen offsets are divided by the screen scale to get calendar pixels. At scale 0.5,
			// 100 px becomes 200 plus the photo area's left edge.
			ret.x = Math.round(x / psPhotoContainer.scale + psPhotoContainer.left);
			ret.y = Math.round(y / psPhotoContainer.scale + psPhotoContainer.top);
			return ret;
		}
	}
	
	public void setImage(String url) {
		// Month image URL, loaded at the month area's scaled width.
		sMonth = url;
		if (enabled && (null != ivMonth)) {
			aq.id(ivMonth).image(sMonth, false, true, (int)(psMonth.getScaleWidth()), 0);
		}
	}
	
	public void setMonthActualSizeReferCalendar(int left, int top, int right, int bottom) {
		psMonth.left = left;
		psMonth.top = top;
		psMonth.right = right;
		psMonth.bottom = bottom;
		updateSizeAndPosition(psMonth, psCalendar);
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setTextSize(float size) {
		this.textSize = size;
	}
	
	public void setTextColor(int color) {
		this.textColor = color;
	}
	
	public void setMaxTextLength(int max) {
		maxTextLength = max;
	}
	
	public void setTextActualSizeReferCalendar(int left, int top, int right, int bottom) {
		psText.left = left;
		psText.top = top;
		psText.right = right;
		psText.bottom = bottom;
		updateSizeAndPosition(psText, psCalendar);
		updateEditTextIconPosition(
				(int)psText.getScaleLeft(),
				(int)psText.getScaleTop(),
				(int)psText.getScaleRight(),
				(int)psText.getScaleBottom());
	}
	
	/**
	 * Keeps the icon's current size, right-aligns it inside the text box inset by one sixteenth of
	 * the box width, and centres it vertically. For a box of 0..320 by 0..60 and a 40 by 40 icon,
	 * the offsets are 20 and 10, giving 260..300 by 10..50.
	 */
	public void updateEditTextIconPosition(int left, int top, int right, int bottom) {
		if (null != ivEditText) {
			int l = ivEditText.getLeft();
			int t = ivEditText.getTop();
			int r = ivEditText.getRight();
			int b = ivEditText.getBottom();
			int hOffset = (right - left) / 16;
			int vOffset = (bottom - top - (b - t)) / 2;
			l = right - (r - l) - hOffset;
			r = right - hOffset;
			t = top + vOffset;
			b = bottom - vOffset;
			LayoutParams lp = ivEditText.getLayoutParams();
			lp.width = r - l;
			lp.height = b - t;
			ivEditText.setLayoutParams(lp);
			ivEditText.layout(l, t, r, b);
		}
	}
	
	/**
	 * Reports the caption in calendar pixels, not screen pixels. It reads tvText, so it needs a
	 * live view.
	 */
	public TextResult getTextResult() {
		TextResult ret = new TextResult();
		ret.text = StringUtil.toUTF8String(tvText.getText().toString());
		ret.left = (int)psText.left;
		ret.top = (int)psText.top;
		ret.right = (int)psText.right;
		ret.bottom = (int)psText.bottom;
		ret.textSize = textSize;
		ret.color = StringUtil.toColorString(textColor);
		return ret;
	}
	
	/**
	 * Opens a bottom dialog for editing the caption. The commit button and the keyboard's Done
	 * action dismiss it, which keeps the text. Back and touches outside cancel it, which discards
	 * the text.
	 */
	public void showInput() {
		View contentView = View.inflate(getActivity(), R.layout.input_bar, null);
		final AdvancedEditText etInput = (AdvancedEditText)contentView.findViewById(R.id.et_text);
		Button btnCommitInput = (Button)contentView.findViewById(R.id.btn_commit_input);
		BottomDialogBuilder builder = new BottomDialogBuilder(getActivity());
		final Dialog dlg = builder
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.showTitle(true)
				.setContentView(contentView)
				.setWindowAnimations(0)
				.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Commit path: store the text, show it, and hide the pencil for good.
						// Cancel path: only reset the flag for the next dialog.
						if (!isCancelling) {
							showEditText = false;
							ivEditText.setVisibility(View.INVISIBLE);
							text = etInput.getText().toString();
							tvText.setText(etInput.getText());
						} else {
							isCancelling = false;
						}
					}
				})
				.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						isCancelling = true;
					}
				})
				.build();
		btnCommitInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		etInput.setText(tvText.getText());
		etInput.setSelection(tvText.getText().length());
		// The limit comes from the task data; a value of 0 admits no characters.
		etInput.setFilters(new InputFilter[] { 
				new InputFilter.LengthFilter(maxTextLength)});
		
		etInput.setOnPreImeKeyEventListener(new OnPreImeKeyEventListener() {
			
			@Override
			public boolean onPreImeKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					dlg.cancel();
				}
				// Returning false lets the key event go on to its normal handling.
				return false;
			}
		});
		
		etInput.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (EditorInfo.IME_ACTION_DONE == actionId) {
					dlg.dismiss();
				}
				return false;
			}
		});
		dlg.show();
	}
	
	/**
	 * Keeps the smaller of the two ratios so the whole calendar fits. A scaled container of 1080
	 * by 1500 and an original calendar of 2160 by 2400 give 0.5 and 0.625, so 0.5 is kept.
	 */
	public void fitSize(ScalePosition container, ScalePosition fit) {
		float cWidth = container.getScaleWidth();
		float cHeight = container.getScaleHeight();
		float widthScale = cWidth / fit.getOrginalWidth();
		float heightScale = cHeight / fit.getOrginalHeight();
		fit.scale = (widthScale <= heightScale) ? widthScale : heightScale;
	}
	
	public void placeCenter(ScalePosition ref, ScalePosition content) {
		// Shifts the content by half the leftover scaled space on each axis, which centres it
		// within ref.
		float deltaX = (ref.getScaleWidth() - content.getScaleWidth()) / 2f;
		float deltaY = (ref.getScaleHeight() - content.getScaleHeight()) / 2f;
		content.translateScaledDistance(deltaX, deltaY);
	}
	
	public void copyPosition(ScalePosition dest, ScalePosition src) {
		dest.left = src.left;
		dest.top = src.top;
		dest.right = src.right;
		dest.bottom = src.bottom;
	}
	
	protected void updateSizeAndPosition(ScalePosition dest, ScalePosition ref) {
		// Children share the calendar's scale and are moved by its offset, so their calendar-pixel
		// edges map onto the screen.
		dest.scale = ref.scale;
		dest.translate(ref.deltaX, ref.deltaY);
	}
	
	protected void bindViewPosition(View v, ScalePosition pos) {
		// The ScalePosition object itself is stored, so later setters that change it affect the
		// next container layout.
		v.setTag(R.id.tag_id_position, pos);
	}
	
	protected void scaleAndPlaceOnTarget(View v, ScalePosition target) {
		ScalePosition pos = (ScalePosition) v.getTag(R.id.tag_id_position);
		updateSizeAndPosition(pos, target);
		// Both LayoutParams and an immediate layout are set, so the size holds now and in later
		// passes.
		LayoutParams lp = v.getLayoutParams();
		lp.width = (int)pos.getScaleWidth();
		lp.height = (int)pos.getScaleHeight();
		v.setLayoutParams(lp);
		v.layout(
				(int)pos.getScaleLeft(), 
				(int)pos.getScaleTop(),
				(int)pos.getScaleRight(),
				(int)pos.getScaleBottom());
	}
	
	public void releaseBitmap() {
		// Needs live views; onDestroyView calls it before nulling them.
		ivCalendarBackgroud.setImageBitmap(null);
		pvPhoto.setImageBitmap(null);
	}
	
	public static class PhotoResult {
		public float scale = 0;
		public float degree = 0;
		public int x = 0;
		public int y = 0;
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("\"resize_percent\":")
				.append(scale)
				.append(",\"rotate\":")
				.append(degree)
				.append(",\"position\":{\"x\":")
				.append(x)
				.append(",\"y\":")
				.append(y)
				.append("}");
			return sb.toString();
		}
	}
	
	public static class TextResult {
		public String text = null;
		public int left = 0;
		public int top = 0;
		public int right = 0;
		public int bottom = 0;
		public float textSize = 0;
		public String color = null;
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// The size is written as a quoted string while the position is numeric. The colour
			// string must be non-null and at least three characters long, since its first three
			// characters are dropped.
			sb.append("\"text\":{\"value\":\"")
				.append(StringUtil.toJsonUnicode(text))
				.append("\",\"size\":\"")
				.append(textSize)
				.append("\",\"color\":\"")
				.append(color.substring(3))
				.append("\",\"position\":{\"x\":")
				.append(left)
				.append(",\"y\":")
				.append(top)
				.append("}}");
			return sb.toString();
		}
	}
}
