/*
 * Arranges child tag views into wrapping rows inside a RelativeLayout by setting each child's top
 * and left margins. setAdapter adds one child for each adapter item that yields a view, then
 * schedules a layout pass. Every measure pass also schedules one, and each new request cancels the
 * pending one, so only the last request within 400 ms runs on the handler. A pass does nothing
 * when the width matches the last completed pass, and reschedules itself while the width or a
 * child's size is still zero. An empty string in the adapter list forces a row break without using
 * up a child.
 */
package com.brimevo.ui.plugs.TagFlowView;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brimevo.comm.LogUnit;
import com.brimevo.ui.ScreenUtil;

public class TagFlowLayout extends RelativeLayout {
    /**
     * Gaps between tags in pixels: init converts the default 10 from dp, but setAdapter assigns
     * the caller's values unconverted.
     */
    int marginLeft = 10;
    int marginTop = 10;
    /**
     * Width used by the last completed pass; 0 forces the next pass to run.
     */
    int lastWidth = 0;

    public TagFlowLayout(Context context) {
        this(context, null);
        init(null);
    }

    public TagFlowLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        init(attrs);
    }

    public TagFlowLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private TagFlowAdapter tagAdapter;
    private Handler handler;

    private void init(AttributeSet attrs) {
        // The handler binds to the creating thread's looper, so the delayed layout passes run on
        // that thread.
        handler = new Handler();
        marginTop = ScreenUtil.dp2px(marginTop, getContext());
        marginLeft = ScreenUtil.dp2px(marginLeft, getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Moving children in a pass triggers another measure, and the lastWidth check ends that
        // cycle once the width is unchanged.
        doUpdateChild();
    }

    private Runnable updateRun;

    private void doUpdateChild() {
        if (updateRun != null) {
            // Cancelling the pending run collapses repeated calls within 400 ms into a single
            // pass.
            handler.removeCallbacks(updateRun);
        }
        updateRun = new Runnable() {
            @Override
            public void run() {
                updateChildPos();
            }
        };
        handler.postDelayed(updateRun, 400);
    }

    private void updateChildPos() {
        int width = getWidth();

        // A repeated width needs no re-layout; a width still 0 means the view has not been laid
        // out yet, so the pass is retried.
        if (width == lastWidth) {
            if (width == 0) {
                doUpdateChild();
            }
            return;
        }
        LogUnit.i("TagFlow", String.format("w:%d,h:%d", width, getHeight()));
        int left = 0, top = 0;
        int newH = 0;
        int child_count = getChildCount();
        if (child_count > 0) {
            int i = 0;
            // Index i advances only on non-empty entries, so child i is paired with the i-th
            // non-empty tag in list order.
            for (String m : tagAdapter.list) {
                // an empty tag (or one without a child view) starts a new row
                if (m.isEmpty() || i >= child_count) {
                    if (newH > 0) {
                        top += newH + marginTop;
                    }
                    left = 0;
                    newH = 0;
                    continue;
                }
                View v = getChildAt(i++);
                int iw = v.getWidth();
                int ih = v.getHeight();
                if (iw == 0 || ih == 0) {
                    // children not measured yet, retry later
                    doUpdateChild();
                    return;
                }
                // Wrap when the tag would overflow: with width 300, left 250 and iw 80, 330 > 300,
                // so the tag starts a new row at left 0, one row height plus marginTop lower; an
                // empty row (newH 0) moves no further down.
                if (left + iw > width) {
                    if (newH > 0) {
                        top += newH + marginTop;
                    }
                    left = 0;
                    newH = 0;
                }
                // A row is as tall as its tallest child.
                newH = Math.max(newH, ih);
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                lp.topMargin = top;
                lp.leftMargin = left;
                v.setLayoutParams(lp);
                left += iw + marginLeft;

            }
            // Recorded only after every child is placed; an early return above leaves lastWidth as
            // it was, so the retry still does the work.
            lastWidth = width;
        }
    }

    /**
     * Adds children without removing existing ones; views from getView must carry RelativeLayout
     * params or none, and a view with none gets wrap_content.
     */
    public void setAdapter(TagFlowAdapter adapter, int left, int top) {
        tagAdapter = adapter;
        marginLeft = left;
        marginTop = top;
        if (tagAdapter.list != null) {
            int count = 0;
            for (String m : tagAdapter.list) {
                View view = tagAdapter.getView(count, m);
                if (view != null) {
                    LayoutParams params = null;
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (lp != null) {
                        params = (LayoutParams) lp;
                    }
                    if (params == null) {
                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    }
                    view.setLayoutParams(params);
                    addView(view);
                }
                count++;
            }
            // Reset so the new children are laid out even if the width has not changed.
            lastWidth = 0;
            doUpdateChild();
        }
    }
}
