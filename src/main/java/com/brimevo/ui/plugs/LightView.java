/*
 * Draws a focus frame: lightWidth one-pixel rounded rings, each fainter as it moves out, fill the
 * margin between the view's edges and an inner rectangle inset by lightWidth, and a rounded stroke
 * is drawn on that inner rectangle. The setters store the values and redraw.
 */
package com.brimevo.ui.plugs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus frame: a glow of light_width pixels fading outwards around the focused view, and a
 * stroke along the view's edge with rounded corners.
 */
public class LightView extends View {
    private int strokeColor = Color.WHITE;
    private int strokeWidth = 3;
    private float radius = 0;
    private int lightColor = Color.WHITE;
    private int lightWidth = 20;
    private int lightAlpha = 180;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public LightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setStroke(int color, int width, float radius) {
        this.strokeColor = color;
        this.strokeWidth = width;
        this.radius = radius;
        invalidate();
    }

    public void setLight(int color, int width, int alpha) {
        this.lightColor = color;
        this.lightWidth = width;
        this.lightAlpha = alpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        paint.setStrokeWidth(1);
        // Ring i sits i pixels outside the inner rectangle, with its corner radius grown by i. Its
        // alpha uses integer division, so with the defaults (20, 180), i=1 gets 180*20/20=180 and
        // i=20 gets 180*1/20=9.
        for (int i = 1; i <= lightWidth; i++) {
            paint.setColor(lightColor);
            paint.setAlpha(lightAlpha * (lightWidth - i + 1) / lightWidth);
            // The outermost ring, i=lightWidth, lies on the view's own edge at inset 0.
            rect.set(lightWidth - i, lightWidth - i, w - lightWidth + i, h - lightWidth + i);
            canvas.drawRoundRect(rect, radius + i, radius + i, paint);
        }
        // Drawn after the glow so that the stroke covers the innermost rings; a width of 0 turns
        // the stroke off.
        if (strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            rect.set(lightWidth, lightWidth, w - lightWidth, h - lightWidth);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
