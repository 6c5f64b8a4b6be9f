/*
 * Resizes a view to a width-to-height ratio using the inner size of a reference view, meaning its
 * dimensions less padding, by rewriting the view's layout params. Width-fit, height-fit and
 * fit-inside variants share that pattern. The fit-inside variant skips unchanged sizes and defers
 * the change with post.
 */
package com.android.yinweidao.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    public static void fitViewWidth(View referenceV, View v, float wh_ratio) {

        // Read after layout only: before the reference is measured getWidth is 0, giving v zero
        // size.
        int ref_v_width = referenceV.getWidth();
        int ref_v_padding_width = referenceV.getPaddingLeft() + referenceV.getPaddingRight();
        ref_v_width -= ref_v_padding_width;

        int w = ref_v_width;
        // Example: width 400 with padding 20 on each side leaves 360; ratio 1.5 gives height 240.
        int h = (int) (w / wh_ratio);

        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Setting the params attaches a freshly created object too and lays v out again.
        if (params == null) {
            params = new ViewGroup.LayoutParams(w, h);
        } else {
            params.width = w;
            params.height = h;
        }
        v.setLayoutParams(params);
    }

    public static void fitViewHeight(View referenceV, View v, float wh_ratio) {

        int ref_v_height = referenceV.getHeight();
        int ref_v_padding_height = referenceV.getPaddingTop() + referenceV.getPaddingBottom();
        ref_v_height -= ref_v_padding_height;

        int h = ref_v_height;
        // Example: inner height 200 at ratio 1.5 gives width 300.
        int w = (int) (h * wh_ratio);

        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(w, h);
        } else {
            params.width = w;
            params.height = h;
        }
        v.setLayoutParams(params);
    }

    public static void fitViewSize(View referenceV, final View v, float wh_ratio) {

        int ref_v_width = referenceV.getWidth();
        int ref_v_height = referenceV.getHeight();
        int ref_v_padding_width = referenceV.getPaddingLeft() + referenceV.getPaddingRight();
        int ref_v_padding_height = referenceV.getPaddingTop() + referenceV.getPaddingBottom();

        ref_v_width = ref_v_width - ref_v_padding_width;
        ref_v_height = ref_v_height - ref_v_padding_height;

        float ref_hw_ratio = (float) ref_v_width / (float) ref_v_height;
        int w;
        int h;
        // A reference wider than the target ratio is height-bound, else width-bound, so v fits
        // inside. Example: inner 360 by 200 is 1.8, above 1.5, so h is 200 and w is 300.
        if (ref_hw_ratio > wh_ratio) {
            h = ref_v_height;
            w = (int) (h * wh_ratio);
        } else {
            w = ref_v_width;
            h = (int) (w / wh_ratio);
        }

        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Already that size: setting the params again would lay the reference out and refit it
        // again, without end.
        if (params != null && params.width == w && params.height == h) {
            return;
        }
        if (params == null) {
            params = new ViewGroup.LayoutParams(w, h);
        } else {
            params.width = w;
            params.height = h;
        }

        final ViewGroup.LayoutParams params1 = params;
        // Posting runs the change after the current layout pass instead of inside it.
        v.post(new Runnable() {
            @Override
            public void run() {
                v.setLayoutParams(params1);
            }
        });
    }
}
