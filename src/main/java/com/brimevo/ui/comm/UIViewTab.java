/*
 * Switches panels through AnimationHelper: one view is shown with an animation, and the view it
 * replaces is hidden. An animation id of 0 means switch at once by visibility alone. The special
 * value 100 means a 3D rotation from the old view to the new one. getInOrOutAnimId gives the
 * counterpart of an enter or exit animation.
 */
package com.brimevo.ui.comm;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.brimevo.base.comm.ViewTab;
import com.brimevo.ui.AnimationHelper;
import com.brimevo.wektv.R;

/**
 * APP 面板的基类
 */
public class UIViewTab extends ViewTab {
    public UIViewTab(Context context) {
        super(context);
    }

    @Override
    public void Show(final View dstView, int showAnim, final View srcView, final int hiddenAnim) {

        // 100 selects the 3D rotation about the centre of dstView, which needs a source view to
        // turn away from. With no srcView, 100 falls to the next branch and is passed on as an
        // animation id.
        if (showAnim == 100 && srcView != null) {
            int halfwid = dstView.getWidth() / 2;
            int halfhig = dstView.getHeight() / 2;
            AnimationHelper.playRotate3d(srcView, dstView, halfwid, halfhig, 400, 200, false, 4);
        } else if (showAnim > 0) {

            AnimationHelper.playAnimation(dstView, showAnim, false, true, true);
            if (srcView != null) {
                AnimationHelper.playAnimation(srcView, hiddenAnim, false, false, false);
            }
        } else {
            // With no animation the target is shown and raised at once. INVISIBLE keeps the old
            // view's space in the layout.
            dstView.setVisibility(View.VISIBLE);
            dstView.bringToFront();
            if (srcView != null) {
                srcView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void Show(final View dstView, int showAnim, Runnable runAfter) {
        if (showAnim > 0) {
            AnimationHelper.playAnimation(dstView, showAnim, false, true, true, runAfter);
        } else {
            dstView.setVisibility(View.VISIBLE);
            dstView.bringToFront();
            // Posting runAfter makes it run after this call returns, as it does after the
            // animation in the animated path.
            if (runAfter != null) new Handler().post(runAfter);
        }
    }

    @Override
    public void Hide(View view, int animid) {
        if (animid > 0) {
            AnimationHelper.playAnimation(view, animid, false, false, false);
        } else {
            // INVISIBLE keeps the view's space in the layout.
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps an animation to its counterpart, for example in_toleft to out_toleft and back.
     * in_max_show and in_min_show map one way only, to out_max_hide and out_min_hide. Ids not
     * listed, including those two hide ids, give 0.
     */
    @Override
    public int getInOrOutAnimId(int animid) {
        if (animid == 0) return 0;
        int tempAnim = 0;
        if (animid == R.anim.in_toleft) {
            tempAnim = R.anim.out_toleft;
        } else if (animid == R.anim.in_toright) {
            tempAnim = R.anim.out_toright;
        } else if (animid == R.anim.out_toleft) {
            tempAnim = R.anim.in_toleft;
        } else if (animid == R.anim.out_toright) {
            tempAnim = R.anim.in_toright;
        } else if (animid == R.anim.show_down) {
            tempAnim = R.anim.show_up;
        } else if (animid == R.anim.show_up) {
            tempAnim = R.anim.show_down;
        } else if (animid == R.anim.in_max_show) {
            tempAnim = R.anim.out_max_hide;
        } else if (animid == R.anim.in_min_show) {
            tempAnim = R.anim.out_min_hide;
        }
        return tempAnim;
    }
}
