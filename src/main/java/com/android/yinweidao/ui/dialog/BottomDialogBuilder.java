/*
 * Builds a bottom-anchored Dialog from options collected by chained setters, each of which stores
 * a field and returns this. build() chooses the theme from showTitle and puts the content view
 * into a full-height RelativeLayout inside a ScrollView, aligned to the bottom. A click on that
 * layout's empty area cancels the dialog when canceledOnTouchOutside is true. A content view must
 * be set before build(), because build() adds it to the layout and then edits its layout params.
 */
package com.android.yinweidao.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import com.android.yinweidao.R;

public class BottomDialogBuilder {

	private Context mContext;
	private boolean showTitle = true;
	private CharSequence title = null;
	private boolean cancelable = true;
	private boolean canceledOnTouchOutside = true;
	private View contentView = null;
	/**
	 * build() applies this only when it is non-zero, so setWindowAnimations(0) keeps the window's
	 * own animations.
	 */
	private int windowAnimations = R.style.BottomDialogShowAnimation;
	private DialogInterface.OnCancelListener lCancel = null;
	private DialogInterface.OnDismissListener lDismiss = null;
	private DialogInterface.OnKeyListener lKey = null;
	private DialogInterface.OnShowListener lShow = null;

	public BottomDialogBuilder(Context context) {
		mContext = context;
	}

	public BottomDialogBuilder showTitle(boolean show) {
		this.showTitle = show;
		return this;
	}

	public BottomDialogBuilder setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	public BottomDialogBuilder setContentView(View v) {
		this.contentView = v;
		return this;
	}

	public BottomDialogBuilder setContentView(int res) {
		// Inflates at once with the constructor's context and a null root, so the layout's root
		// attributes get no parent params.
		this.contentView = View.inflate(mContext, res, null);
		return this;
	}

	public BottomDialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public BottomDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}

	public BottomDialogBuilder setWindowAnimations(int anims) {
		this.windowAnimations = anims;
		return this;
	}

	public BottomDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener l) {
		this.lCancel = l;
		return this;
	}

	public BottomDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener l) {
		this.lDismiss = l;
		return this;
	}

	public BottomDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener l) {
		this.lKey = l;
		return this;
	}

	public BottomDialogBuilder setOnShowListener(DialogInterface.OnShowListener l) {
		this.lShow = l;
		return this;
	}

	@SuppressWarnings("deprecation")
	public Dialog build() {
		// With showTitle false the no-title style is used, and the title set below has nothing to
		// show it.
		final Dialog dlg = new Dialog(mContext, showTitle ? R.style.BottomDialogWithTitle : R.style.BottomDialogNoTitle);
		dlg.setTitle(this.title);

		// The scroll view lets content taller than the window scroll instead of being clipped.
		ScrollView container = new ScrollView(mContext);
		container.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Full-size area around the content; tapping it cancels the dialog
		final RelativeLayout outsideView = new RelativeLayout(mContext);
		// WRAP_CONTENT is only the starting height; the layout listener below replaces it with the
		// container's height.
		outsideView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		outsideView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canceledOnTouchOutside) {
					dlg.cancel();
				}
			}
		});
		container.addView(outsideView);

		container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				ViewGroup.LayoutParams lp = outsideView.getLayoutParams();
				// Matches outsideView to the container on every layout. A container laid out from
				// top 0 to bottom 1200 gives outsideView a height of 1200 px, so the
				// bottom-aligned content sits at the window's bottom and the space above it stays
				// clickable; with WRAP_CONTENT it would shrink to the content.
				lp.height = bottom - top;
				outsideView.setLayoutParams(lp);
			}
		});

		outsideView.addView(contentView);
		// The cast holds because adding the view to the RelativeLayout gives it RelativeLayout
		// params, whatever params it had before.
		LayoutParams contentParams = (LayoutParams)contentView.getLayoutParams();
		contentParams.width = LayoutParams.MATCH_PARENT;
		contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentView.setLayoutParams(contentParams);

		dlg.setContentView(container);
		dlg.setCancelable(this.cancelable);
		// The same flag is read again in outsideView's click handler whenever a click arrives.
		dlg.setCanceledOnTouchOutside(this.canceledOnTouchOutside);

		if (this.windowAnimations != 0) {
			dlg.getWindow().setWindowAnimations(this.windowAnimations);
		}

		// Listeners that were never set are passed as null, which leaves the dialog without that
		// listener.
		dlg.setOnCancelListener(this.lCancel);
		dlg.setOnDismissListener(this.lDismiss);
		dlg.setOnKeyListener(this.lKey);
		dlg.setOnShowListener(this.lShow);

		return dlg;
	}
}
