/*
 * A vertical scroller that reports scroll changes to one optional listener, scales fling velocity
 * down by a settable divisor, and animates its scroll position through scrollToY, which drops new
 * requests while one is running.
 */
package com.brimevo.ui.plugs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.brimevo.ui.AnimationHelper;

public class OVerticalScrollView extends ScrollView {
    public interface ScrollViewListener {
        void onScrollChanged(OVerticalScrollView scrollView, int x, int y, int oldx, int oldy);
        void onScrollEnd();
    }
    public ScrollViewListener scrollViewListener = null;

    public OVerticalScrollView(Context context)
    {
        super(context);
    }

    public OVerticalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public OVerticalScrollView(Context context, AttributeSet attrs)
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

    /**
     * Fling velocity is divided by this with integer division, so 2500 with a divisor of 2 gives
     * 1250; a value of 0 would make fling throw.
     */
    private int scroll_speed_sale = 1;
    @Override
    public void fling(final int velocityY) {
        super.fling(velocityY/scroll_speed_sale);
    }

    public void setFling(int v)
    {
        this.scroll_speed_sale =v;
    }

    public boolean isScrolling=false;

    /**
     * isScrolling is set before the animation starts and cleared by the update listener once the
     * value equals endY; until then later calls are ignored, so a second target given
     * mid-animation is lost.
     */
    public void scrollToY(int from,final int endY,int time)
    {
        if (this.isScrolling)
        {
            return;
        }
        this.isScrolling=true;
        AnimationHelper.ValueAnim(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
              int y=(Integer)animation.getAnimatedValue();
              OVerticalScrollView.this.setScrollY(y);
              if (y==endY)
              {
                  isScrolling=false;
              }
          }
      },from,endY,time);
    }

}
