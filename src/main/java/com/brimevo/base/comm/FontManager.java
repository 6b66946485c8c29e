/*
 * Loads typefaces from app assets named "<name>.ttf" and keeps each one in a static map keyed by
 * name, so later requests for the same font reuse the first Typeface. A null name means fa-solid.
 */
package com.brimevo.base.comm;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.brimevo.comm.LogUnit;

import java.util.HashMap;

public class FontManager {
    public static final String FA_SOLID = "fa-solid";

    public static final String FA_REGULAR = "fa-regular";

    public static final String FA_BRANDS = "fa-brands";

    /**
     * Created on the first request; entries are only added, never removed.
     */
    private static HashMap<String, Typeface> font_caches = null;

    public static Typeface getDefTypeface(Context context) {
        return getTypeface(context, null);
    }

    public static Typeface getTypeface(Context context, String fontname) {
        if (fontname == null) {
            fontname = FA_SOLID;
        }
        if (font_caches == null) {
            font_caches = new HashMap<String, Typeface>();
        } else {
            Typeface tf = font_caches.get(fontname);
            if (tf != null) {
                return tf;
            }
        }
        LogUnit.i("FontManager",fontname);
        // Any exception from loading the asset reaches the caller. setTypeface catches and logs
        // it, and the TextView's typeface stays unchanged.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), String.format("%s.ttf", fontname));
        if (tf != null) {
            font_caches.put(fontname, tf);
        }
        return tf;
    }

    public static void setDefTypeface(TextView tv) {
        setTypeface(tv, null);
    }

    public static void setTypeface(TextView tv, String fontname) {
        try {
            Typeface tf = getTypeface(tv.getContext(),fontname);
            tv.setTypeface(tf);
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }
}
