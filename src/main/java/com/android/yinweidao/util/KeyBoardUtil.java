/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager.
 */
package com.android.yinweidao.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘显示隐藏
 */
public class KeyBoardUtil {
	public static void hide(Context mContext, EditText ed){
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding works on the window the EditText is attached to, so the view must already be
        // attached.
        imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
    }
	
	public static void show(Context mContext, EditText ed){
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(ed, 0);
	}
}
