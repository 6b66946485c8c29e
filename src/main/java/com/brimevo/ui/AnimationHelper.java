package com.brimevo.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays view animations from the anim resources and value animations.
 */
public class AnimationHelper {

    public static void playAnimation(View view, int animRes, boolean fillAfter, boolean isShow, boolean toFront) {
        playAnimation(view, animRes, fillAfter, isShow, toFront, null);
    }

    /**
     * Plays animRes on the view (none when 0). A shown view is made visible at the start, a hidden
     * one invisible at the end; runAfter runs when the animation is over.
     */
    public static void playAnimation(final View view, int animRes, boolean fillAfter, final boolean isShow, boolean toFront, final Runnable runAfter) {
        long duration = 0;
        if (isShow) view.setVisibility(View.VISIBLE);
        if (toFront) view.bringToFront();
        if (animRes != 0) {
            Animation anim = AnimationUtils.loadAnimation(view.getContext(), animRes);
            anim.setFillAfter(fillAfter);
            view.clearAnimation();
            view.startAnimation(anim);
            duration = anim.computeDurationHint();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShow) view.setVisibility(View.INVISIBLE);
                if (runAfter != null) runAfter.run();
            }
        }, duration);
    }

    /**
     * Turns fromView away and toView in around the Y axis through (centerX, centerY), each half
     * taking duration ms; depthZ times distanceScale is the camera distance in dp.
     */
    public static void playRotate3d(final View fromView, final View toView, int centerX, int centerY, int depthZ, final int duration, boolean reverse, int distanceScale) {
        final float angle = reverse ? -90 : 90;
        float distance = depthZ * distanceScale * fromView.getResources().getDisplayMetrics().density;
        for (View v : new View[]{fromView, toView}) {
            v.setPivotX(centerX);
            v.setPivotY(centerY);
            v.setCameraDistance(distance);
        }
        ObjectAnimator out = ObjectAnimator.ofFloat(fromView, "rotationY", 0, angle).setDuration(duration);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fromView.setVisibility(View.INVISIBLE);
                fromView.setRotationY(0);
                toView.setVisibility(View.VISIBLE);
                toView.bringToFront();
                ObjectAnimator.ofFloat(toView, "rotationY", -angle, 0).setDuration(duration).start();
            }
        });
        out.start();
    }

    public static ValueAnimator ValueAnim(ValueAnimator.AnimatorUpdateListener listener, int from, int to, int duration) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(duration);
        anim.addUpdateListener(listener);
        anim.start();
        return anim;
    }
}
