/*
 * Static helpers for measuring and shrinking text, giving views press feedback, creating a blank
 * bitmap sized to a view, and drawing text centred in a rectangle. Each of the two touch helpers
 * installs an OnTouchListener that remembers the pressed view in its own static field. Pressing a
 * different view first restores the previous one, so at most one view per helper looks pressed.
 * Both listeners return false, so a view's click handling still runs after the feedback.
 */
package com.brimevo.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brimevo.comm.LogUnit;

public class UIHelper {


    /**
     * 获取文本宽度
     */
    public static int getTextWidth(TextView textview, String txt) {
        // Gives the width in pixels of txt as drawn with the TextView's current paint and size.
        try {
            float scale = textview.getResources().getDisplayMetrics().scaledDensity;
            float width = textview.getPaint().measureText(txt);
            return (int) width;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Fallback estimate of 15 pixels per character when measuring fails, so a four-character
        // string gives 60.
        return txt.length() * 15;
    }

    /**
     * 缩小字体以适应宽度
     */
    public static int setTextWidth(TextView textview, int dstWidth) {
        // getTextSize is in pixels, which is why the loop applies sizes with COMPLEX_UNIT_PX and
        // keeps the units consistent.
        float textSize = textview.getTextSize();
        boolean flag = true;
        int i = 0;
        try {
            // Shrinks the size by one pixel per pass until the text fits. The body runs at most
            // six times, and it also stops once the size falls below 14, so the size can end at
            // 13. For example, a size of 20 with text too wide on every pass ends at 14. The
            // returned size may still be too wide for dstWidth.
            do {
                // Measures again on every pass, because setTextSize below changes the paint that
                // this reads.
                float width = textview.getPaint().measureText(textview.getText().toString());
                if (width > dstWidth) {
                    textSize--;
                    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {
                    flag = false;
                }
            } while (++i <= 5 && textSize >= 14 && flag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (int) textSize;
    }

    /**
     * Returns the same view it was given, so callers can chain setOnClickListener on the result. A
     * null view is returned as null and gets no listener.
     */
    public static View setViewTouchAnim(View myView, final int show_up, final int show_down) {
        if (myView == null) return myView;
        myView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // If another view still shows the pressed animation, plays the up
                        // animation on it first, so only one view appears pressed.
                        if (lastfocus_view != null && lastfocus_view != v) {
                            AnimationHelper.playAnimation(lastfocus_view, show_up, false, true, false);
                        }
                        AnimationHelper.playAnimation(v, show_down, true, true, false);

                        lastfocus_view = v;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        AnimationHelper.playAnimation(v, show_up, false, true, false);
                        lastfocus_view = null;
                    }
                } catch (Exception ex) {

                }
                // Returning false leaves the event unconsumed, so click listeners on the view
                // still fire.
                return false;
            }
        });
        return myView;
    }

    /**
     * Swaps background drawables on touch instead of playing animations, and tracks the pressed
     * view in lastfocuskey.
     */
    public static void setViewTouchBack(View myView, final int drawable_up, final int drawable_down, final int drawable_up_color) {
        myView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int eventAction = event.getAction();
                    switch (eventAction) {
                        case MotionEvent.ACTION_DOWN:
                            // Puts the up drawable back on whichever view was pressed before, even
                            // if it is this same view.
                            if (lastfocuskey != null) {
                                lastfocuskey.setBackground(v.getResources().getDrawable(drawable_up));
                            }
                            v.setBackground(v.getResources().getDrawable(drawable_down));
                            lastfocuskey = v;
                            break;
                        // ACTION_UP has no body and falls through, so it is handled the same way
                        // as ACTION_CANCEL.
                        case MotionEvent.ACTION_UP:

                        case MotionEvent.ACTION_CANCEL:
                            if (lastfocuskey != null) {
                                lastfocuskey.setBackground(v.getResources().getDrawable(drawable_up));
                            }
                            // Any nonzero value is applied as a colour, over the up drawable. Zero
                            // leaves the background as set.
                            if (drawable_up_color != 0) {
                                v.setBackgroundColor(drawable_up_color);
                            }
                            lastfocuskey = null;
                            break;
                    }
                } catch (Exception e) {
                    LogUnit.printStackTrace(e);
                }

                return false;
            }
        });
    }


    /**
     * Static fields shared by every view using the matching helper: lastfocuskey belongs to
     * setViewTouchBack and lastfocus_view to setViewTouchAnim.
     */
    private static View lastfocuskey, lastfocus_view;

    // 创建与视图同尺寸的空白位图
    public static Bitmap cuptureView(View v) {
        // Returns an empty ARGB_8888 bitmap the size of the view, with nothing drawn on it. Before
        // layout the width or height is 0, createBitmap throws, and the method returns null.
        Bitmap bitmap = null;
        try {
            int w = v.getWidth();
            int h = v.getHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 在指定区域的水平、垂直方向都居中绘制文本
     *
     * @param canvas    画布对象
     * @param txt       文本
     * @param x         起始 X
     * @param y         起始 Y
     * @param wid       要输出的区域宽度
     * @param hei       要输出的区域高度
     * @param fontColor 文本的颜色
     * @param fontSize  文本的大小
     */
    public static void drawTextInCenter(Canvas canvas, String txt, int x, int y, int wid, int hei, int fontColor, int fontSize) {
        Rect dstRect = new Rect(x, y, x + wid, y + hei);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);// 画笔
        p.setColor(fontColor);// 设置颜色
        p.setTextSize(fontSize);// 设置字体大小
        Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
        // Puts the baseline where the font's top-to-bottom box is centred vertically in the
        // rectangle. For example, with a rectangle from 0 to 100 and metrics top -30 and bottom 8,
        // the baseline is (100 + 0 - 8 + 30) / 2 = 61. The glyph box then spans 31 to 69, centred
        // on 50.
        int baseline = (dstRect.bottom + dstRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        // CENTER alignment makes the x passed to drawText the middle of the text, so centerX
        // centres it horizontally.
        p.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(txt, dstRect.centerX(), baseline, p);
    }

}
