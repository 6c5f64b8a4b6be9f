/*
 * Writes text into title bar TextViews of the Activity behind the given context, looking each view
 * up by id.
 */
package com.android.yinweidao.util;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.android.yinweidao.R;

public class TitleUtil {
    public static void setTitle(Context context,String string){
        // The context must be an Activity whose current layout holds the looked-up ids; otherwise
        // the cast or setText fails.
        Activity activity = (Activity) context;
        TextView title = (TextView)activity.findViewById(R.id.title);
        title.setText(string);
    }
    
    public static void setTitle(Context context,String string_l,String string_r,int type){
        Activity activity = (Activity) context;
        TextView title_l = (TextView)activity.findViewById(R.id.title_l);
        TextView title_r = (TextView)activity.findViewById(R.id.title_r);
        title_l.setText(string_l);
        title_r.setText(string_r);
    }
    
    /**
     * The right-hand text here goes to title_right_tv, not the title_r view that the four-argument
     * form uses.
     */
    public static void setTitle(Context context,String string,String string_r){
        Activity activity = (Activity) context;
        TextView title = (TextView)activity.findViewById(R.id.title);
        TextView title_r = (TextView)activity.findViewById(R.id.title_right_tv);
        title.setText(string);
        title_r.setText(string_r);
    }
}
