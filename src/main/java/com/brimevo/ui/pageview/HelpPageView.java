/*
 * Runs the help page as a five-image slideshow held in a single image view inside a horizontal
 * strip. Binding waits until the strip has a width, sizes each child to it, and wires the arrow
 * buttons, swipes and a timer thread to setGrallyPage. setGrallyPage moves the shared ads_index
 * and decodes the matching drawable, on the handler thread, into the strip's first child. Hiding
 * the page schedules a reset back to the first image.
 */
package com.brimevo.ui.pageview;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brimevo.base.comm.PageActionView;
import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.ImageHelper;
import com.brimevo.comm.LogUnit;
import com.brimevo.ui.comm.UIPageView;
import com.brimevo.ui.plugs.OHorizontalScrollView;
import com.brimevo.wektv.R;

public class HelpPageView extends UIPageView {

    private OHorizontalScrollView ads_scrollbar;
    private LinearLayout ads_content;
    /**
     * Number of children in the content strip, read once binding succeeds; it is the wrap target
     * when paging back from index 0.
     */
    private int ads_count =0;
    /**
     * Seconds between automatic advances; the timer counts ads_showtimes down from this value once
     * per second, so the image advances about every 30 seconds while Help has focus.
     */
    private int ads_changetimes = 30;
    private int ads_showtimes = 30;
    private Thread ads_thd;

    /**
     * X of the last ACTION_DOWN; set to -1 once a swipe is acted on, so further UP or CANCEL
     * events are ignored until the next DOWN.
     */
    private int ads_scroll_tx =0;
    private int ads_scroll_left =0;
    /**
     * Replaced by the measured strip width and height during binding; also the target size when
     * decoding each image.
     */
    private int ads_area_width = 300;
    private int ads_area_height = 300;

    /**
     * Index of the image shown, 0 to 4 in normal use; shared by keys, buttons, swipes, the timer
     * and the hide reset.
     */
    int ads_index =0;




    public HelpPageView(View page) {
        super(SupperPageView.CommPages.Help.ordinal(), page, 0);
        BandPage();

    }

    private void BandPage() {
        bindGrallyArea();
    }

    /**
     * Left and right move one image back or forward; the key still goes on to the base handler,
     * whose result is returned.
     */
    @Override
    public PageActionView inputKeyEvent(int code) {
        switch (code)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                setGrallyPage(-1);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                setGrallyPage(1);
                break;
        }
        return super.inputKeyEvent(code);
    }

    /**
     * Called from the constructor, when the strip may not be measured yet.
     */
    private void bindGrallyArea()
    {
        try
        {
            ads_scrollbar = (OHorizontalScrollView) page.findViewById(R.id.grally_scrollbar);
            // Nothing below runs until a real width is measured, so the buttons, touch handling
            // and timer are set up only once a retry succeeds.
            ads_area_width = ads_scrollbar.getWidth();
            if(ads_area_width==0)
            {
                // not laid out yet, try again shortly
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindGrallyArea();
                    }
                },100);
                return;
            }
            final View leftBtn =  page.findViewById(R.id.scroll_left_btn);
            View rightBtn =  page.findViewById(R.id.scroll_right_btn);
            // Both arrow buttons are registered as focus views with zero animation ids and ratio
            // 1; their clicks page back or forward and any failure is only logged.
            addFocusView(leftBtn, 0,0,1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        setGrallyPage(-1);
                    }
                    catch (Exception e)
                    {
                        LogUnit.printStackTrace(e);
                    }
                }
            });
            addFocusView(rightBtn, 0,0,1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        setGrallyPage(1);
                    }
                    catch (Exception e)
                    {
                        LogUnit.printStackTrace(e);
                    }
                }
            });

            ads_scrollbar.setFling(10000);
            ads_scrollbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {


                    try
                    {
                        final int action = event.getAction();
                        // the finger, not the strip (parked at 0, it cannot scroll right), tells the direction
                        if(action == MotionEvent.ACTION_DOWN)
                        {
                            ads_scroll_tx = (int) event.getX();
                        }
                        else if(ads_scroll_tx >-1 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
                        {
                            // Positive when the finger moved left: DOWN at 400 and UP at 250 gives
                            // 150, which advances; UP at 550 gives -150, which goes back. Moves of
                            // 8 pixels or less are treated as taps.
                            final int nx = ads_scroll_tx - (int) event.getX();
                            if(Math.abs(nx)>8)
                            {
                                // The change is posted 100 ms after the UP, which the scroll view
                                // also receives because the listener returns false.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // a swipe moves one page in its direction
                                        ads_scrollbar.scrollTo(0,0);
                                        setGrallyPage(nx > 0 ? 1 : -1);
                                    }
                                }, 100);
                                ads_scroll_tx =-1;
                            }

                        }

                    }
                    catch (Exception e)
                    {
                        LogUnit.printStackTrace(e);
                    }

                    // Returning false leaves the event to the scroll view's own handling.
                    return false;
                }
            });

            ads_content = (LinearLayout) ads_scrollbar.findViewById(R.id.grally_content);
            ads_count = ads_content.getChildCount();

            ads_area_height = ads_scrollbar.getHeight();

            View viewChild = null;
            LinearLayout.LayoutParams lp = null;
            // Every child is stretched to the strip width so one child fills the visible area.
            for(int i=0;i<ads_count;i++)
            {
                viewChild = ads_content.getChildAt(i);
                lp = (LinearLayout.LayoutParams) viewChild.getLayoutParams();
                lp.width = ads_area_width;
                viewChild.setLayoutParams(lp);
            }

            // Restarts the countdown; a timer thread from an earlier bind is interrupted, ending
            // its loop through the InterruptedException raised by sleep, so only the new thread
            // keeps counting.
            ads_showtimes =ads_changetimes;
            if(ads_thd!=null)
                ads_thd.interrupt();
            ads_thd = new Thread(){
                public void run(){
                    try
                    {
                        // Loops while the main view exists; page changes are posted to the handler
                        // because this runs off the UI thread.
                        while(UIConfigs.mainView!=null)
                        {

                            Thread.sleep(1000);

                            -- ads_showtimes ;
                            if(ads_showtimes == 0)
                            {
                                ads_showtimes =ads_changetimes;

                                // When another page has focus the advance is skipped but the
                                // countdown still restarts, so the next try is another 30 seconds
                                // away.
                                if(UIConfigs.mainView.focus_page_id == SupperPageView.CommPages.Help.ordinal())
                                {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setGrallyPage(1);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        LogUnit.printStackTrace(e);
                    }
                }
            };
            ads_thd.start();

            // Shows the image at the current index once binding completes.
            setGrallyPage(0);
        }
        catch (Exception e)
        {
            LogUnit.printStackTrace(e);
        }
    }

    /**
     * Pending reset from the last hide, kept so a second hide within 600 ms cancels it instead of
     * queuing another.
     */
    private Runnable showhide_run;
    @Override
    public void Hide(Bundle paras)
    {

        if(showhide_run != null)
            handler.removeCallbacks(showhide_run);
        // 600 ms after hiding, the strip scrolls back to the start and the slideshow returns to
        // the first image for the next show.
        showhide_run = new Runnable() {
            @Override
            public void run() {
                try
                {
                    ads_scroll_left = 0;
                    ads_scrollbar.scrollTo(0,0);

                    ads_index =0;
                    setGrallyPage(0);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
        handler.postDelayed(showhide_run,600);

        super.Hide(paras);
    }


    /**
     * Steps ads_index by direction (0 only reloads the current image) and wraps it: below 0 it
     * goes to ads_count - 1, at 5 or more it goes to 0.
     */
    private void setGrallyPage(int direction)
    {
        try
        {

            ads_index += direction;
            if(ads_index <0)
                ads_index = ads_count -1;
            if(ads_index >= 5)
                ads_index = 0;


            // Picking and decoding the drawable is posted to the handler, so the timer thread can
            // call this too; ads_index is read when the runnable runs, not when it is posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        int rsc =0;
                        switch (ads_index)
                        {
                            case 0:
                                rsc = R.drawable.help1;
                                break;
                            case 1:
                                rsc = R.drawable.help2;
                                break;
                            case 2:
                                rsc = R.drawable.help3;
                                break;
                            case 3:
                                rsc = R.drawable.help4;
                                break;
                            case 4:
                                rsc = R.drawable.help5;
                                break;
                        }
                        // An index outside 0 to 4 leaves rsc at 0 and the current image stays;
                        // with six children, going back from 0 gives index 5 and nothing is drawn.
                        if(rsc !=0)
                        {
                            // Only the first child is ever changed; clearing it first drops the
                            // old drawable before a new bitmap, sampled to the strip size, is
                            // decoded.
                            ImageView imageView = (ImageView) ads_content.getChildAt(0);
                            imageView.setImageDrawable(null);
                            imageView.setImageDrawable(ImageHelper.BitmapToDrawable(context, ImageHelper.decodeSampledBitmapFromResource(context.getResources(),rsc,ads_area_width, ads_area_height)));

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {

            LogUnit.e("grally",e);
        }
    }


}
