/*
 * Public settings for one view's focus styling: stroke, light colour and alpha, background
 * resources, focus and blur callbacks, scale and geometry. Its setters keep the current colour
 * when 0 is passed.
 */
package com.brimevo.base.comm;

import android.graphics.Color;
import android.view.View;

public class PageActionView {
    public View view;
    public int flag = 0;
    public int stroke_width = 3;
    public int stroke_color = Color.WHITE;
    public float stroke_round = 3;
    public int light_width = 20;
    public int light_color = Color.WHITE;
    public int light_alpha = 180;

    public int is_bg_color = 0;
    public int focus_background_res_id = 0;
    public int blur_background_res_id = 0;

    public Runnable blur_run;
    public Runnable focus_run;

    public float scale = 1f;

    public int x = -1;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public int warp_width = 0;
    public int warp_height = 0;
    public int index = -1;

    /**
     * Width is always replaced, but a color of 0 or an alpha of 0 or less keeps the current value.
     * On a fresh object, setLight(0, 10, 0) gives width 10, white and alpha 180.
     */
    public void setLight(int color, int width, int alpha) {
        this.light_width = width;
        if (color != 0) {
            this.light_color = color;
        }
        if (alpha > 0) {
            this.light_alpha = alpha;
        }
    }

    public void setStroke(int color, int stroke_width, float stroke_round) {
        this.stroke_width = stroke_width;
        if (color != 0) {
            this.stroke_color = color;
        }
        this.stroke_round = stroke_round;
    }

    public void setOnFocus(Runnable run) {
        this.focus_run = run;
    }

    public void setOnBlur(Runnable run) {
        this.blur_run = run;
    }
}
