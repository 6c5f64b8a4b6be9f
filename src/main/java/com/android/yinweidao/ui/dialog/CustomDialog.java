package com.android.yinweidao.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.yinweidao.R;

/**
 * Confirm dialog with a title line and a yes and a no button. The views are built in the
 * constructor, so the setters work before the dialog is shown.
 */
public class CustomDialog extends Dialog {

	private TextView tvTitle;
	private TextView btnYes;
	private TextView btnNo;
	private View vSplit;

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
		// This must come before setContentView, or the window throws once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom);
		setCanceledOnTouchOutside(true);
		// These lookups only find views after setContentView.
		tvTitle = (TextView) findViewById(R.id.dialog_title);
		btnYes = (TextView) findViewById(R.id.yes);
		btnNo = (TextView) findViewById(R.id.no);
		vSplit = findViewById(R.id.dialog_split_v);
		// Until a listener is set, either button just closes the dialog.
		setYesButton(null, null);
		setNoButton(null, null);
	}

	@Override
	public void setTitle(CharSequence title) {
		// This writes into the layout's own title line, not the window title, which is turned off
		// above.
		tvTitle.setText(title);
	}

	/**
	 * A null text keeps the button's current label; the listener gets this dialog and
	 * BUTTON_POSITIVE, and with no listener the button dismisses.
	 */
	public void setYesButton(String text, final DialogInterface.OnClickListener l) {
		if (text != null) {
			btnYes.setText(text);
		}
		// Each call replaces the button's earlier listener.
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A listener that is set must dismiss the dialog itself. Only the no-listener case
				// closes it here.
				if (l != null) {
					l.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
				} else {
					dismiss();
				}
			}
		});
	}

	/**
	 * Like setYesButton, with BUTTON_NEGATIVE; also shows the button again after hideNoButton.
	 */
	public void setNoButton(String text, final DialogInterface.OnClickListener l) {
		if (text != null) {
			btnNo.setText(text);
		}
		btnNo.setVisibility(View.VISIBLE);
		// Layouts without the split line are allowed. It is then skipped here and in hideNoButton.
		if (vSplit != null) {
			vSplit.setVisibility(View.VISIBLE);
		}
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
				} else {
					dismiss();
				}
			}
		});
	}

	/**
	 * Leaves the yes button alone on the bottom row, together with the line that split the two.
	 */
	public void hideNoButton() {
		btnNo.setVisibility(View.GONE);
		if (vSplit != null) {
			vSplit.setVisibility(View.GONE);
		}
	}
}
