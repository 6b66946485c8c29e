/*
 * VideoView that fills whatever size its parent offers instead of keeping the video's aspect
 * ratio; its other overrides only delegate.
 */
package com.brimevo.ui.plugs;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

public class VideoViewPlayer extends VideoView {
    public VideoViewPlayer(Context context) {
        super(context);
    }

    public VideoViewPlayer(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public VideoViewPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with minimum 0 takes the spec size for EXACTLY and AT_MOST and 0 for
        // UNSPECIFIED, so the video is stretched to the full box.
        int width = getDefaultSize(0,widthMeasureSpec);
        int height= getDefaultSize(0,heightMeasureSpec);
        setMeasuredDimension(width,height);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode,event);
    }
}
