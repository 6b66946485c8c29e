/*
 * Drives the home page: a video surface for the player, a grid of tiles that open other pages, a
 * horizontally paged carousel and a one-time app update check. initPage binds the surface,
 * requests tag data whose arrival triggers tile binding, and loads songs into KtvConfig. The first
 * Show bypasses the base show and binds the carousel; every Show hands the player the surface and,
 * 600 ms later, focuses the play box and checks for updates once per process. Swipes and a
 * 10-second timer page the carousel through setGrallyPage, which scrolls to whole multiples of the
 * strip width.
 */
package com.brimevo.ui.pageview;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.brimevo.base.comm.PageActionView;
import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.DataHandler;
import com.brimevo.comm.HttpHelper;
import com.brimevo.comm.HttpResult;
import com.brimevo.comm.IniHelper;
import com.brimevo.comm.JSONHelper;
import com.brimevo.comm.LogUnit;
import com.brimevo.core.KtvConfig;
import com.brimevo.core.KtvData;
import com.brimevo.model.JsonResult;
import com.brimevo.model.KtvMsg;
import com.brimevo.model.ResultEnum;
import com.brimevo.ui.comm.UIPageView;
import com.brimevo.ui.plugs.OHorizontalScrollView;
import com.brimevo.wektv.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class HomePageView extends UIPageView {
    /**
     * Parsed gettags response; stays null if the request fails, in which case tile clicks open
     * pages without text and tags.
     */
    private JSONObject tagsData;
    private Runnable showhide_run;
    /**
     * True until the first Show, which takes the fast path and binds the carousel.
     */
    private boolean isfastShow =true;
    private SurfaceView surfaceView ;
    private SurfaceHolder surfaceHolder;
    /**
     * Static, so the update check runs at most once across all home page instances; it is set as
     * soon as a check is issued, whatever the result.
     */
    private static boolean isCheckUpdated=false;

    protected OHorizontalScrollView ads_scrollbar;
    protected int ads_count =0;
    /**
     * Carousel period in seconds; the timer thread counts ads_showtimes down once per second.
     */
    protected int ads_changetimes = 10;
    protected int ads_showtimes = 10;
    /**
     * Scroll X when the current drag started: 0 means not yet recorded, -1 means the swipe was
     * acted on; setGrallyPage puts it back to 0.
     */
    protected int ads_scroll_tx =0;
    /**
     * Target scroll X, kept by setGrallyPage as a multiple of ads_area_width from 0 to
     * ads_area_width * (ads_count - 1).
     */
    protected int ads_scroll_left =0;
    protected int ads_area_width = 300;
    protected Thread ads_thd;

    public HomePageView(View page) {
        super(SupperPageView.CommPages.Home.ordinal(), page, 0);

    }

    @Override
    public void initPage()
    {
        try
        {
            surfaceView = (SurfaceView) page.findViewById(R.id.home_playview);
            surfaceHolder = surfaceView.getHolder();

            //允许屏幕点亮
            surfaceHolder.setKeepScreenOn(true);
            // Both calls only start asynchronous requests; tile binding happens when the tag
            // request answers, and a failure above skips both.
            BindPage1();
            loadPublicSong();
        }
        catch (Exception e)
        {
            LogUnit.printStackTrace(e);
        }

    }

    @Override
    public void Show(Bundle paras)
    {

        // First show makes the page visible and marks it shown directly instead of calling the
        // base Show, and binds the carousel, which happens only here.
        if(isfastShow)
        {
            page.setVisibility(View.VISIBLE) ;
            isShowed = true;
            isfastShow = false;
            bindGrallyArea();
        }
        else
            super.Show(paras);

        // A pending runnable from an earlier Show is cancelled so rapid shows run the delayed step
        // once.
        if(showhide_run != null)
            handler.removeCallbacks(showhide_run);
        // After 600 ms the play box takes focus, the update check runs if it has not yet, and the
        // surface is handed to the player again.
        showhide_run = new Runnable() {
            @Override
            public void run() {

                setFocusClickView(getActionView(page.findViewById(R.id.home_playbox)));
                if(!isCheckUpdated)checkAppUpdate();
                KtvConfig.player.setDisplay(surfaceHolder);
            }
        };

        // The surface is made visible and given to the player right away as well as in the delayed
        // step.
        surfaceView.setVisibility(View.VISIBLE);
        KtvConfig.player.setDisplay(surfaceHolder);
        handler.postDelayed(showhide_run,600);

    }

    @Override
    public void Hide(Bundle paras)
    {
        // Hiding removes the surface from layout before the base hide; Show makes it visible
        // again.
        surfaceView.setVisibility(View.GONE);
        super.Hide(paras);
    }

    private void loadPublicSong()
    {
        // When the result carries data, the list replaces KtvConfig.adsSongs and a KtvMsg(0,0) is
        // sent to the controller; null data leaves adsSongs as it was.
        KtvData.QuerySong(1, 10, "", "", "new", "", "", new DataHandler() {
            @Override
            public void onCallback(JsonResult result) {
                try
                {
                    if(result.data!=null)
                    {
                        KtvConfig.adsSongs = (ArrayList) result.data;
                        KtvConfig.controler.Send(new KtvMsg(0,0), null);
                    }
                }
                catch (Exception e)
                {
                    LogUnit.printStackTrace(e);
                }
            }
        });
    }

    private void BindPage1(){
         final RelativeLayout home = (RelativeLayout) page.findViewById(R.id.home_page);
         // Whatever the response, including a null result or a parse error, the tiles of
         // home_page1 are bound afterwards on the handler thread.
         HttpHelper.get(String.format("%s/api.php?t=gettags", KtvConfig.net_server), new HttpResult() {
             @Override
             public void onCallback(JsonResult result) {
                 try
                 {
                     if(result!=null)
                     {
                         if(result!= null && result.data!=null)
                         {

                             // tagsData keeps its previous value when the result carries no data.
                             tagsData = JSONHelper.ToJSONObject((String) result.data);
                         }
                     }
                 }
                 catch (Exception e)
                 {
                     LogUnit.printStackTrace(e);
                 }
                 handler.post(new Runnable() {
                     @Override
                     public void run() {
                         final RelativeLayout layouts = (RelativeLayout) home.findViewById(R.id.home_page1);
                         bindAreas(layouts, false);
                     }
                 });
             }
         });
    }

    /**
     * Gives each direct child a focus view and click handler; it does not descend into children,
     * skips ScrollView children and the logo, and returns at once if layouts is not a ViewGroup.
     * Each child has its own try, so one failing child does not stop the rest.
     */
    protected void bindAreas(View layouts, boolean isAds)
    {
        if(!(layouts instanceof ViewGroup))
            return;

        ViewGroup linearLayout = (ViewGroup)layouts;
        int count = linearLayout.getChildCount();
        for(int i=0;i<count;i++)
        {
            try
            {
                View child = linearLayout.getChildAt(i);
                if((child instanceof ScrollView) )
                    continue;

                int id = child.getId();
                switch (id)
                {
                    case R.id.home_logo:
                        continue;
                    case R.id.home_playbox:

                        // The play box gets zero animation ids and ratio 1; its click logic is the
                        // same as the other tiles'.
                        addFocusView(child, 0,0,1f, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try
                                {
                                    // A tile's tag names the page, optionally followed by '|' and
                                    // a domain: for "Singer|Star" the page name is "Singer" and
                                    // the bundle gets key "star", the actor title and, if the tag
                                    // data has a "star" entry, that value as tags.
                                    if(v.getTag() != null)
                                    {
                                        String page = (String) v.getTag();
                                        Bundle paras = new Bundle();
                                        // lastIndexOf > 0 needs a '|' after the first character;
                                        // otherwise the whole tag is the page name and the bundle
                                        // stays empty.
                                        if(page.lastIndexOf("|") > 0)
                                        {
                                            String [] pageinfo = page.split("\\|");
                                            page = pageinfo[0];
                                            String title = null;
                                            String ids = null;
                                            // Only song and singer, compared case-insensitively,
                                            // use the domain; for other pages whatever follows the
                                            // '|' is dropped.
                                            if(page.toLowerCase().equals("song") ||  page.toLowerCase().equals("singer"))
                                            {
                                                // The domain is lowercased before the switch, so
                                                // "Lan" and "lan" both get the language title.
                                                String domain = pageinfo[1].toLowerCase();
                                                switch (domain)
                                                {
                                                    case "lan":
                                                        title = getTxt(R.string.home_language);
                                                        break;
                                                    case "star":
                                                    case "singer":
                                                        title = getTxt(R.string.home_actor);
                                                        break;
                                                    case "hot":
                                                        title = getTxt(R.string.home_hothit);
                                                        break;
                                                    case "type":
                                                        title = getTxt(R.string.home_class);
                                                        break;
                                                }
                                                // tagsData is read at click time; its "data" entry
                                                // for the domain becomes the tags string.
                                                if(tagsData!=null && tagsData.has("data"))
                                                {
                                                    JSONObject jData = tagsData.getJSONObject("data");
                                                    if(jData!=null && jData.has(domain))
                                                        ids = jData.getString(domain);
                                                }
                                                // key is always set; text and tags are added only
                                                // when both the title and the ids are non-empty, so
                                                // an unknown domain such as "abc" gets key only.
                                                paras.putString("key",domain);
                                                if(ids != null && !ids.isEmpty() && title != null && !title.isEmpty())
                                                {
                                                    paras.putString("text",title);
                                                    paras.putString("tags", ids);
                                                }

                                            }
                                        }

                                        // The page name must match a CommPages constant exactly,
                                        // in its original case; otherwise valueOf throws and the
                                        // click is only logged.
                                        UIConfigs.mainView.OpenPage(CommPages.valueOf(page),paras);
                                    }
                                }
                                catch (Exception e)
                                {
                                    LogUnit.printStackTrace(e);
                                }
                            }
                        });
                        break;
                    default:
                        // Other tiles get the show_down and show_up animations and a 1.1 ratio,
                        // with the same click handling as the play box.
                        int anim_d=0,anim_f=0;
                        float anim_r=0;
                        anim_d = R.anim.show_down;
                        anim_f = R.anim.show_up;
                        anim_r = 1.1f;
                        PageActionView actionView =     addFocusView(child, anim_d,anim_f,anim_r, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try
                                {
                                    if(v.getTag() != null)
                                    {
                                        String page = (String) v.getTag();
                                        Bundle paras = new Bundle();
                                        if(page.lastIndexOf("|") > 0)
                                        {
                                            String [] pageinfo = page.split("\\|");
                                            page = pageinfo[0];
                                            String title = null;
                                            String ids = null;
                                            if(page.toLowerCase().equals("song") ||  page.toLowerCase().equals("singer"))
                                            {
                                                String domain = pageinfo[1].toLowerCase();
                                                switch (domain)
                                                {
                                                    case "lan":
                                                        title =getTxt(R.string.home_language);
                                                        break;
                                                    case "star":
                                                    case "singer":
                                                        title = getTxt(R.string.home_actor);
                                                        break;
                                                    case "hot":
                                                        title = getTxt(R.string.home_hothit);
                                                        break;
                                                    case "type":
                                                        title = getTxt(R.string.home_class);
                                                        break;
                                                }
                                                if(tagsData!=null && tagsData.has("data"))
                                                {
                                                    JSONObject jData = tagsData.getJSONObject("data");
                                                    if(jData!=null && jData.has(domain))
                                                        ids = jData.getString(domain);
                                                }
                                                paras.putString("key",domain);
                                                if(ids != null && !ids.isEmpty() && title != null && !title.isEmpty())
                                                {
                                                    paras.putString("text",title);
                                                    paras.putString("tags", ids);
                                                }

                                            }
                                        }

                                        UIConfigs.mainView.OpenPage(CommPages.valueOf(page),paras);
                                    }
                                }
                                catch (Exception e)
                                {
                                    LogUnit.printStackTrace(e);
                                }
                            }
                        });
                        // The search, singer, language and class tiles also get warp_height -8.
                        if(id == R.id.home_search || id == R.id.home_singer || id == R.id.home_language || id == R.id.home_class)
                            actionView.warp_height =-8;
                        break;
                }
            }
            catch (Exception e)
            {
                LogUnit.printStackTrace(e);
            }
        }
    }


    /**
     * Downloads and offers an update when the server's version.ini differs from
     * KtvConfig.AppVersion in any way, newer or not.
     */
    private void checkAppUpdate()
    {
        try
        {
            HttpHelper.get(String.format("%sapp/version.ini",KtvConfig.song_server), new DataHandler() {
                @Override
                public void onCallback(JsonResult result) {
                    try
                    {
                        String verString ="";
                        // A failed status leaves verString empty and nothing further happens.
                        if(result.status == ResultEnum.Success.ordinal())
                            verString = (String) result.data;
                        if(!verString.isEmpty())
                        {
                            // Reads the version key from the CONFIG section of the ini text; an
                            // empty value is ignored.
                            String server_ver = IniHelper.getConfigByData(verString,"version","CONFIG");
                            if(!server_ver.isEmpty() && !server_ver.equals(KtvConfig.AppVersion))
                            {
                                // The apk is saved as tvktv.apk under KtvConfig.sdcard_res_path,
                                // the same path installApp is given later.
                                isCheckUpdated = true;
                                LogUnit.i("update_path",context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                                //下载更新文件
                                HttpHelper.downloadFile(String.format("%sapp/tvktv.apk",KtvConfig.song_server),KtvConfig.sdcard_res_path, "tvktv.apk", new HttpResult() {
                                    @Override
                                    public void onCallback(JsonResult result) {

                                        // status 3: download finished
                                        if(result != null && result.status == 3)
                                           handler.post(new Runnable() {
                                               @Override
                                               public void run() {
                                                   // The dialog is shown on the handler thread; only
                                                   // pressing OK starts the install.
                                                   UIConfigs.dialog.Confirm(getTxt(R.string.confirm_app_update), getTxt(R.string.comm_ok), new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           installApp(KtvConfig.sdcard_res_path+"tvktv.apk",context.getPackageName());
                                                       }
                                                   });
                                               }
                                           });
                                    }
                                });
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        LogUnit.printStackTrace(e);
                    }
                }
            },0);
        }
        catch (Exception e)
        {
            LogUnit.printStackTrace(e);
        }

        // Set even when starting the request failed, so the check is not retried.
        isCheckUpdated =true;
    }

    /**
     * Starts the system installer for the apk at filePath; any failure is only logged.
     */
    private void installApp(String filePath,String pckageName)
    {
        try
        {
            File apkFile = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android 7 a file URI may not be passed to another app, so a FileProvider
            // content URI under the authority package name + ".fileprovider" is used with a read
            // grant; getUriForFile throws when the file is outside the provider's configured
            // paths, which ends in the catch. Older versions pass the file URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(context, pckageName+".fileprovider", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

            }
            // The install activity is started from the main activity held in UIConfigs.
            UIConfigs.mainActivtiy.startActivity(intent);
        }
        catch (Exception e)
        {
            LogUnit.printStackTrace(e);
        }
    }

    /**
     * Sets up touch paging and, once the strip has a width, sizes each area to it and starts the
     * auto-advance thread; it reposts itself every 100 ms until the width is non-zero.
     */
    private void bindGrallyArea()
    {
        try
        {
            ads_scrollbar = (OHorizontalScrollView) page.findViewById(R.id.home_area_scrollbar);

            ads_scrollbar.setFling(10000);
            // The touch listener is set before the width check, so each retry sets it again,
            // replacing the previous one.
            ads_scrollbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {


                    try
                    {
                        final int action = event.getAction();
                        // The scroll position at the first MOVE of a drag is the start; at UP or
                        // CANCEL the distance scrolled decides the direction, e.g. start 1280 and
                        // end 1500 give 220, a step forward.
                        if(ads_scroll_tx == 0 && action == MotionEvent.ACTION_MOVE)
                        {
                            ads_scroll_tx = ads_scrollbar.getScrollX();
                        }
                        else if(ads_scroll_tx >-1 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
                        {
                            final int nx = ads_scrollbar.getScrollX()-ads_scroll_tx;
                            if(Math.abs(nx)>8)
                            {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the sign of nx matters; setGrallyPage turns it into
                                        // one page.
                                        setGrallyPage(nx);
                                    }
                                }, 100);
                                // -1 stops later UP or CANCEL events from firing again until
                                // setGrallyPage resets it to 0.
                                ads_scroll_tx =-1;
                            }

                        }

                    }
                    catch (Exception e)
                    {
                        LogUnit.printStackTrace(e);
                    }

                    // Returning false lets the scroll view scroll with the finger as usual.
                    return false;
                }
            });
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

            final LinearLayout ads_content = (LinearLayout) ads_scrollbar.findViewById(R.id.home_areas);
            ads_count = ads_content.getChildCount();

            View viewChild = null;
            LinearLayout.LayoutParams lp = null;
            // Each area is set to the strip width so scroll positions at multiples of that width
            // show whole areas.
            for(int i=0;i<ads_count;i++)
            {
                viewChild = ads_content.getChildAt(i);
                lp = (LinearLayout.LayoutParams) viewChild.getLayoutParams();
                lp.width = ads_area_width;
                viewChild.setLayoutParams(lp);
            }




            // The countdown restarts and an earlier timer thread is interrupted, leaving one
            // thread that advances the carousel every 10 seconds while Home has focus;
            // setGrallyPage also restarts the countdown, so a swipe delays the next advance.
            ads_showtimes =ads_changetimes;
            if(ads_thd!=null)
                ads_thd.interrupt();
            ads_thd = new Thread(){
                public void run(){
                    try
                    {
                        while(UIConfigs.mainView!=null)
                        {

                            Thread.sleep(1000);

                            -- ads_showtimes ;
                            if(ads_showtimes == 0)
                            {
                                ads_showtimes =ads_changetimes;

                                // Ticks while another page has focus only restart the countdown.
                                if(UIConfigs.mainView.focus_page_id == CommPages.Home.ordinal())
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
        }
        catch (Exception e)
        {
            LogUnit.printStackTrace(e);
        }
    }

    /**
     * Every call re-arms the swipe detector and restarts the timer, even when it then returns
     * early.
     */
    private void setGrallyPage(int direction)
    {
        try
        {
            ads_scroll_tx = 0;
            ads_showtimes =ads_changetimes;
            // A request during an unfinished scroll is dropped, so repeated swipes do not stack
            // up.
            if(ads_scrollbar.isScrolling)
                return;

            int scrollx = ads_scrollbar.getScrollX();
            // Direction is reduced to its sign; 0 counts as -1.
            direction = direction >0 ? 1: -1;
            ads_scroll_left +=ads_area_width*direction;
            // Wraps at both ends: with width 1280 and 3 areas the range is 0 to 2560, so forward
            // from 2560 gives 0 and back from 0 gives 2560.
            if(ads_scroll_left <0)
                ads_scroll_left =ads_area_width*(ads_count-1);
            if(ads_scroll_left >ads_area_width*(ads_count-1))
                ads_scroll_left =0;

            // 1000 ms per area width of distance, capped at 1000: from scroll 300 to 1280 it is
            // 980 / 1280 * 1000, truncated to 765 ms; wrapping from 2560 to 0 is capped at 1000.
            // The start is the real scroll X, which can differ from the old target after a drag.
            int timelong = (int)((float)Math.abs(scrollx - ads_scroll_left) / ads_area_width * 1000);
            ads_scrollbar.scrollToX(scrollx,ads_scroll_left,timelong>1000 ? 1000:timelong);
        }
        catch (Exception e)
        {

            LogUnit.e("grally",e);
        }
    }

}
