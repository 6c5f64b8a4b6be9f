package com.android.yinweidao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports key events to a listener before the input method gets them, so a back
 * press can be seen while the soft keyboard is open.
 */
public class AdvancedEditText extends EditText {

	public interface OnPreImeKeyEventListener {
		/**
		 * Returns true to consume the event, so neither the input method nor the view sees it.
		 */
		boolean onPreImeKeyEvent(KeyEvent event);
	}

	private OnPreImeKeyEventListener lPreIme = null;

	public AdvancedEditText(Context context) {
		super(context);
	}

	public AdvancedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPreImeKeyEventListener(OnPreImeKeyEventListener l) {
		// Passing null removes the listener.
		this.lPreIme = l;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The listener sees both the down and the up event of each key, so it must check the
		// action. Returning false hands the event on to the normal handling.
		if (lPreIme != null && lPreIme.onPreImeKeyEvent(event)) {
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
