/*
 * A text view whose typeface FontManager chooses from the iconFont key given in its XML
 * attributes.
 */
package com.brimevo.ui.plugs;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.brimevo.base.comm.FontManager;
import com.brimevo.wektv.R;

public class IconText extends AppCompatTextView {

    public IconText(Context context) {
        this(context,null);
        init(null);
    }

    public IconText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
        init(attrs);
    }

    /**
     * The one- and two-argument constructors both end up here, so init is reached from this body
     * too.
     */
    public IconText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Looks the key up in the FontIconView styleable, frees the TypedArray at once as Android
     * expects, then passes the raw key to FontManager without checking it.
     */
    private void init(AttributeSet attr) {
        String mapKey = null;
        if (attr!=null) {
            // The iconFont attribute is used as the font map key. With no attributes the key
            // stays null.
            TypedArray a = getContext().obtainStyledAttributes(attr, R.styleable.FontIconView);
            mapKey = a.getString(R.styleable.FontIconView_iconFont);
            a.recycle();
        }
        FontManager.setTypeface(
                this,
                mapKey
        );
    }
}
