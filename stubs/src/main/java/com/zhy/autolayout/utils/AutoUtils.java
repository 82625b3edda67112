/*
 * Stand-in for AutoUtils of zhy's AutoLayout (com.zhy.autolayout), because no registry serves it.
 * The layouts given to autoSize are written in px for a 720x1280 design. autoSize scales the view
 * and every view inside it from the design width to the screen's width: the fixed width and
 * height of the layout params, the margins, the padding and the text size.
 */
package com.zhy.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AutoUtils {
    /** Width in px of the 720x1280 design the layouts are written for. */
    private static final float DESIGN_WIDTH = 720f;

    /**
     * The design width is fixed here; the library reads it from manifest meta-data. A second call
     * scales again.
     */
    public static void autoSize(View view) {
        scale(view, view.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH);
    }

    private static void scale(View v, float s) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null) {
            // MATCH_PARENT and WRAP_CONTENT are negative and stay as they are
            if (lp.width > 0) lp.width = px(lp.width, s);
            if (lp.height > 0) lp.height = px(lp.height, s);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.setMargins(px(m.leftMargin, s), px(m.topMargin, s), px(m.rightMargin, s), px(m.bottomMargin, s));
            }
            v.setLayoutParams(lp);
        }
        v.setPadding(px(v.getPaddingLeft(), s), px(v.getPaddingTop(), s), px(v.getPaddingRight(), s), px(v.getPaddingBottom(), s));
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                scale(g.getChildAt(i), s);
            }
        }
    }

    /** A size that was not zero stays at least 1 px, so thin dividers do not vanish. */
    private static int px(int size, float s) {
        int r = Math.round(size * s);
        return r == 0 && size > 0 ? 1 : r;
    }
}
