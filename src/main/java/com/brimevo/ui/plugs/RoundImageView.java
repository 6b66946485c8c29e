/*
 * Shows its image clipped to the largest circle centred in the view, then draws a 2-pixel ring of
 * mStrokeColor on the circle's edge.
 */
package com.brimevo.ui.plugs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to a circle, with a thin ring of mStrokeColor.
 */
public class RoundImageView extends ImageView {
    public int mStrokeColor = Color.WHITE;
    private Path path = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        path.reset();
        path.addCircle(cx, cy, r, Path.Direction.CW);
        // The save and restore limit the clip to the image drawing, so the ring below is not
        // clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
        paint.setColor(mStrokeColor);
        // The 2-pixel stroke is centred on the path, so a radius of r-1 puts its outer edge
        // exactly on r, inside the view's bounds.
        canvas.drawCircle(cx, cy, r - 1, paint);
    }
}
