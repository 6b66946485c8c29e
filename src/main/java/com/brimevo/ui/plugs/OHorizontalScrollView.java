/*
 * A horizontal scroller that forwards scroll changes to one optional listener, divides fling
 * velocity by a settable factor, and can animate its scroll position with scrollToX, which ignores
 * new requests while one is running. Touch interception records the down point so that it can
 * claim mostly horizontal drags from its parents.
 */
package com.brimevo.ui.plugs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.brimevo.ui.AnimationHelper;

public class OHorizontalScrollView extends HorizontalScrollView {
    public interface ScrollViewListener {
        void onScrollChanged(OHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
        void onScrollEnd();
    }
    public ScrollViewListener scrollViewListener = null;

    public OHorizontalScrollView(Context context)
    {
        super(context);
    }

    public OHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public OHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener)
    {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stops ancestors from taking over a drag that runs more across than down, so this view
        // keeps horizontal drags while nested in another scroller, which still gets vertical ones.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY))
            getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Set on each ACTION_DOWN and compared with later move points in onInterceptTouchEvent.
     */
    private float downX, downY;


    /**
     * Divisor for fling velocity with integer division, so 3000 with a factor of 2 flings at 1500;
     * it must not be set to 0.
     */
    private int scroll_speed_sale = 1;
    @Override
    public void fling(final int velocityX) {
        super.fling(velocityX/scroll_speed_sale);
    }

    public void setFling(int v)
    {
        this.scroll_speed_sale =v;
    }

    /**
     * True from the start of scrollToX until the animated value reaches endX; while true, further
     * scrollToX calls return at once.
     */
    public boolean isScrolling=false;

    public void scrollToX(int from,final int endX,int time)
    {
        if (this.isScrolling)
        {
            return;
        }
        this.isScrolling=true;
        AnimationHelper.ValueAnim(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
              // The flag clears only when an update lands exactly on endX.
              int x=(Integer)animation.getAnimatedValue();
              OHorizontalScrollView.this.setScrollX(x);
              if (x==endX)
              {
                  isScrolling=false;
              }
          }
      },from,endX,time);
    }
}
