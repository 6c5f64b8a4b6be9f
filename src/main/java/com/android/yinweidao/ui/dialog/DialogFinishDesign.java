/*
 * Shows a no-title dialog with the dlg_finishing_design layout and two buttons, cancel and order.
 * The button listeners are stored by the setters and attached in onCreate. Cancelling goes through
 * a fixed wrapper listener that forwards to whatever cancel listener is stored when the cancel
 * happens.
 */
package com.android.yinweidao.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.android.yinweidao.R;

public class DialogFinishDesign extends Dialog {

	private Button btnCancel = null;
	private Button btnOrder = null;
	
	private View.OnClickListener lBtnCancel = null;
	private View.OnClickListener lBtnOrder = null;
	private DialogInterface.OnCancelListener lCancel = null;
	
	public DialogFinishDesign(Context context) {
		super(context);
		init();
	}
	
	public DialogFinishDesign(Context context, int theme) {
		super(context, theme);
		init();
	}

	protected DialogFinishDesign(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	private void init() {
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		// requestFeature must come before any content is set; init runs in the constructor, ahead
		// of setContentView in onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Because the wrapper reads lCancel only when a cancel happens, setOnCancelDialogListener
		// works before or after the dialog is shown.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (lCancel != null) {
					lCancel.onCancel(dialog);
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_finishing_design);
		btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnOrder = (Button)findViewById(R.id.btn_order);
		// The button listeners are read only here, when the dialog is created, so the button
		// setters must be called before the dialog is first shown to take effect.
		btnCancel.setOnClickListener(lBtnCancel);
		btnOrder.setOnClickListener(lBtnOrder);
	}
	
	public void setOnCancelDialogListener(DialogInterface.OnCancelListener l) {
		lCancel = l;
	}
	
	public void setOnClickCancelButton(View.OnClickListener l) {
		lBtnCancel = l;
	}
	
	public void setOnClickOrderButton(View.OnClickListener l) {
		lBtnOrder = l;
	}
}
