/*
 * Fragment base for list pages that creates no view of its own and plays press and release
 * animations on any view it listens to for touches. Its public fields carry the page number, a
 * cache flag, the image loader and the click handler, for subclasses or adapters to fill before
 * use.
 */
package com.brimevo.ui.plugs;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brimevo.ui.ImagesLoader;
import com.brimevo.wektv.R;

/**
 * 功能：通用列表子项
 */

public class SupperItem extends Fragment implements View.OnTouchListener {
    public int page_postion = -1;           //页码
    public boolean isCached = false;        //是否缓存
    public ImagesLoader imgLoader;
    public Handler clickHandler;

    /**
     * Returns null, so a SupperItem shows no UI unless a subclass overrides this.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    /**
     * Press plays show_down and release or cancel plays show_up, and fill-after holds each end state.
     * Returning true consumes every event, so the view's own click handling never sees them.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Down and up are checked separately, and move events fall through to the return, so they
        // are consumed with no animation.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Animation a = AnimationUtils.loadAnimation(view.getContext(), R.anim.show_down);
            view.startAnimation(a);
            a.setFillAfter(true);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            Animation a = AnimationUtils.loadAnimation(view.getContext(), R.anim.show_up);
            view.startAnimation(a);
            a.setFillAfter(true);
        }
        motionEvent.getAction();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
