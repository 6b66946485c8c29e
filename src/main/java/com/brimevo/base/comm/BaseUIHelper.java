/*
 * Static helpers that capture or search Android view trees. getViewBitmap snapshots a measured
 * view through its drawing cache and can turn it black-and-white through ImageHelper. The two
 * finders recurse depth-first through ViewGroups and return matches in child order. Each helper
 * catches its own exceptions and returns what it had so far, which is null or a partial list.
 */
package com.brimevo.base.comm;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brimevo.comm.ImageHelper;
import com.brimevo.comm.LogUnit;

import java.util.ArrayList;

public class BaseUIHelper {
    /**
     * The view must already be measured, and the bottom padding is cut off: a 200x100 view with 10
     * bottom padding gives a 200x90 bitmap. On an exception the result is null, or the colour
     * bitmap if only the conversion failed.
     */
    public static Bitmap getViewBitmap(View v, boolean blackWhite) {
        Bitmap icon = null;
        try {
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            icon = Bitmap.createBitmap(v.getDrawingCache(), 0, 0, v.getMeasuredWidth(), v.getMeasuredHeight() - v.getPaddingBottom());
            v.setDrawingCacheEnabled(false);
            v.destroyDrawingCache();
            if (blackWhite && icon != null) {
                icon = ImageHelper.convertToBMW(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Returns v itself when it is a TextView, otherwise every TextView or Button below it,
     * depth-first. A failure midway returns the views found so far.
     */
    public static ArrayList<View> findTextViewInParent(View v) {
        ArrayList<View> s = new ArrayList<View>();
        try {
            if (v instanceof ViewGroup) {

                ViewGroup vg = (ViewGroup) v;
                int childCount = vg.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View view = vg.getChildAt(j);
                    if (view instanceof ViewGroup) {
                        for (View cv : findTextViewInParent(view)) {
                            s.add(cv);
                        }
                    } else if (view instanceof TextView) {
                        s.add(view);
                    } else if (view instanceof Button) {
                        s.add(view);
                    }
                }
            } else if (v instanceof TextView) {
                s.add(v);
            } else if (v instanceof Button) {
                s.add(v);
            }
        } catch (Exception e) {
        }
        return s;
    }


    /**
     * Collects v and each descendant whose tag is a String equal to name, parents before children,
     * so a null name matches nothing. A child that throws is logged and skipped.
     */
    public static ArrayList<View> findViewWithTags(View v, String name) {
        ArrayList<View> s = new ArrayList<View>();
        try {
            Object tag = v.getTag();
            if (tag != null && tag instanceof String) {
                if (tag.equals(name)) {
                    s.add(v);
                }
            }

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                int childCount = vg.getChildCount();

                for (int j = 0; j < childCount; j++) {
                    try {
                        View childView = vg.getChildAt(j);
                        // A child group tests its own tag inside the recursive call, so only leaf
                        // children are tested here.
                        if (childView instanceof ViewGroup) {
                            for (View cv : findViewWithTags(childView, name)) {
                                s.add(cv);
                            }
                        } else {
                            tag = childView.getTag();
                            if (tag != null && tag instanceof String) {
                                if (tag.equals(name)) {
                                    s.add(childView);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUnit.printStackTrace(e);
                    }
                }
            }
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
        return s;
    }
}
