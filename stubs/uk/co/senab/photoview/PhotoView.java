// Stand-in for uk.co.senab.photoview.PhotoView (Chris Banes' PhotoView library): no served version
// has setRotationBy(float, float, float), getSuppMatrix() and setSuppMatrix(Matrix), which
// FragmentDesignCalendarMonth calls. A small replacement with the called members only: a base
// matrix fits the drawable in the view (FIT_CENTER), a supplementary matrix holds the user's
// drag, pinch zoom and rotation, and their product is the image matrix.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private Matrix mBaseMatrix;
	private Matrix mSuppMatrix;
	private Matrix mDrawMatrix;
	private float mMinScale = 1.0f;
	private float mMaxScale = 3.0f;
	private ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;
	private int mLastPointerCount = 0;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBaseMatrix = new Matrix();
		mSuppMatrix = new Matrix();
		mDrawMatrix = new Matrix();
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale(mSuppMatrix);
				if (scale * factor < mMinScale) {
					factor = mMinScale / scale;
				} else if (scale * factor > mMaxScale) {
					factor = mMaxScale / scale;
				}
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		updateBaseMatrix();
	}

	public void setMinimumScale(float minimumScale) {
		mMinScale = minimumScale;
	}

	public void setMaximumScale(float maximumScale) {
		mMaxScale = maximumScale;
	}

	public void setRotationBy(float degrees, float pivotX, float pivotY) {
		mSuppMatrix.postRotate(degrees, pivotX, pivotY);
		applyMatrix();
	}

	public Matrix getSuppMatrix() {
		return new Matrix(mSuppMatrix);
	}

	public void setSuppMatrix(Matrix matrix) {
		mSuppMatrix.set(matrix);
		applyMatrix();
	}

	/** base matrix followed by the supplementary matrix, as the image is drawn */
	public Matrix getDisplayMatrix() {
		return new Matrix(mDrawMatrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			updateBaseMatrix();
		}
		return changed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (null == getDrawable()) {
			return super.onTouchEvent(ev);
		}
		mScaleDetector.onTouchEvent(ev);
		// The focal point is the mean of the pointers; it is taken afresh whenever the pointer
		// count changes, so adding or lifting a finger does not make the image jump.
		int count = ev.getPointerCount();
		int skip = (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) ? ev.getActionIndex() : -1;
		float x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < count; i++) {
			if (i != skip) {
				x += ev.getX(i);
				y += ev.getY(i);
				n++;
			}
		}
		if (n > 0) {
			x /= n;
			y /= n;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = getParent();
			if (null != parent) {
				// The library lets the parent take the drag at the image's edge; here the parent
				// never does.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (n == mLastPointerCount && !mScaleDetector.isInProgress()) {
				// The library keeps the image within the view; here a drag can push it off.
				mSuppMatrix.postTranslate(x - mLastX, y - mLastY);
				applyMatrix();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			n = 0;
			break;
		}
		mLastX = x;
		mLastY = y;
		mLastPointerCount = n;
		return true;
	}

	private void updateBaseMatrix() {
		if (null == mBaseMatrix) {
			// still inside ImageView's constructor
			return;
		}
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		int dw = (null != d) ? d.getIntrinsicWidth() : 0;
		int dh = (null != d) ? d.getIntrinsicHeight() : 0;
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (dw > 0 && dh > 0 && vw > 0 && vh > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh),
					Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	private static float getScale(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		return (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
	}
}
