/*
 * Shows R.layout.rotatdialog with an optional tip line under it. The tip is kept in a field so it
 * can be set before the view exists; onCreate finds tvTips and then applies the stored text.
 */
package com.android.yinweidao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.yinweidao.R;

public class RotateDialog extends Dialog {
	private Context context = null;
	private boolean canCancelable = true;
	private boolean canCanceledOnTouchOutside = false;
	private String tips = null;
	private TextView tvTips = null;

	public RotateDialog(Context context) {
		super(context);
		this.context = context;
	}

	public RotateDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both flags keep their field defaults, since no shown method changes them, so the dialog
		// can be cancelled but not by touching outside it.
		setCancelable(canCancelable);
		setCanceledOnTouchOutside(canCanceledOnTouchOutside);
		setContentView(R.layout.rotatdialog);

		tvTips = (TextView) findViewById(R.id.tv_loading);
		setTips(tips);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Null or empty text hides the TextView with GONE so it takes no space; before onCreate only
	 * the field is updated.
	 */
	public void setTips(String tips) {
		this.tips = tips;
		if (tvTips != null) {
			if (!TextUtils.isEmpty(tips)) {
				tvTips.setVisibility(View.VISIBLE);
			} else {
				tvTips.setVisibility(View.GONE);
			}
			tvTips.setText(tips);
		}
	}
	
	@Override
	public void show() {
		// Clearing the tip first stops a reused dialog from showing text left over from an earlier
		// show(String).
		setTips(null);
		super.show();
	}

	public void show(String tips) {
		setTips(tips);
		super.show();
	}
}
