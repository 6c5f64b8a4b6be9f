/*
 * Keeps one shared progress dialog, which show replaces whenever the caller's context differs from
 * the one used last time.
 */
package com.android.yinweidao.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {
    public static ProgressDialog dialog;
    public static Context dialogContext;

    public static void show(String message,Context context) {
        if(dialog==null || dialogContext!=context){
            dialog = new ProgressDialog(context);
        }
        dialogContext=context;
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * show must have run first, since dialog stays null until then.
     */
    public static void dismiss() {
        dialog.dismiss();
    }
}
