/*
 * Shows a paged song list by cycling three page views around the current page, fetching songs from
 * KtvData in chunks of five display pages and caching each chunk under its zero-based index.
 * Search, and each setter that calls it, resets the query and fetches chunk 0; that callback
 * resets the carousel and the page counts. setPage then rotates the three views, binds the current
 * page at once and the next one 100 ms later, and loads any missing or neighbouring chunk. One
 * shared Handler runs item actions, page turns, drags and timeouts on the UI thread, while actor
 * images load on a separate thread and are redrawn from the loader cache. Singer tags are filled
 * from the current page and toggle a "star" filter.
 */
package com.brimevo.ui.plugs;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevo.base.comm.PageActionView;
import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.DataHandler;
import com.brimevo.comm.LogUnit;
import com.brimevo.core.KtvConfig;
import com.brimevo.core.KtvData;
import com.brimevo.model.JsonResult;
import com.brimevo.model.KtvMsg;
import com.brimevo.model.SongInfo;
import com.brimevo.ui.ImagesLoader;
import com.brimevo.ui.ScreenUtil;
import com.brimevo.ui.comm.UIUnit;
import com.brimevo.wektv.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SongList {

    private SupperPageView mpage;
    private int page_id = -1;
    /**
     * Number of display pages, the ceiling of allcount / pagesize, set in resetAdpter.
     */
    public int pagecount = 0;
    public int allcount = 0;
    /**
     * Zero-based index of the page on screen; setPage wraps it into 0..pagecount - 1.
     */
    public int pageindex = 0;
    /**
     * Items per display page. The constructor sets 6 and BandPage replaces it with the number of
     * item slots in the first page layout.
     */
    public int pagesize = 10;
    /**
     * Width of one page view in pixels; page_width + page_span is the step between neighbouring
     * views.
     */
    private int page_width = 500;
    private int page_span = 0;
    /**
     * Songs per request, always five display pages, so chunk n covers display pages 5n to 5n + 4.
     */
    public int data_pagesize = 30;
    public int data_pagecount = 0;
    public String sort = "hot";//排序
    public String kwd = "";//搜索关键词
    public String kwdtype = "qindex";//搜索关键词类型
    public String clientid = "";//客户端唯ID
    public String type = "";//搜索类别
    public String type_val = "";//搜索类别的值
    public String filter_urlParams = "";//筛选附加参数
    public int ListType = 0;
    private View page;
    /**
     * The three recycled page views. Each view's page_index names the slot it holds, and
     * getFragment matches that slot against a page number modulo three.
     */
    private ArrayList<SongItems> pages;
    DataHandler dataHandler;
    // Read by the image thread too, so it is a concurrent map.
    private ConcurrentHashMap<Integer, ArrayList<SongInfo>> datacache;

    private ImagesLoader imgLoader;
    private Handler clickHandler;
    private Handler pageHandler;
    private View data_status_bar;
    private View data_status_over;


    private int waitloaddatatimes = 3;
    /**
     * When true, the next Search sends its query with no callback and then clears the flag, so it
     * skips only one search.
     */
    public boolean ispreload = false;
    /**
     * When above zero, resetAdpterPage skips one rebind and resets this to zero.
     */
    private int lostReflashTimes = 0;

    private RelativeLayout pagebox;
    /**
     * Turn lock: set to 1 when a page turn starts and back to 0 when its load_run runs 100 ms
     * later, or when the turn throws. setPage refuses turns while it is 1.
     */
    private int locking = 0;
    /**
     * Chunk index of the last loadList request. A repeat request for the same index is dropped
     * until another index is requested or this is reset to -1.
     */
    private int loadingindex = -1;
    private Runnable timeoutRun = null;
    private Runnable clear_run = null;
    private Runnable load_run = null;
    /**
     * Size of one actor image view, measured once and passed to the image loader; 0 until
     * measured.
     */
    private int _imgW = 0;
    private int _imgH = 0;

    /**
     * Navigation views, looked up by tag on the first setButtonStat call.
     */
    View next = null;
    View prev = null;
    TextView page_index_txt = null;

    private ArrayList<TextView> singerViews;

    public SongList(int pageid, View pageview, Handler handler) {
        page_id = pageid;
        page = pageview;
        // 6 items per page and 30 per request hold until BandPage counts the slots in the layout.
        pagesize = 6;
        data_pagesize = pagesize * 5;
        datacache = new ConcurrentHashMap<>();
        imgLoader = new ImagesLoader(page.getResources().getDrawable(R.drawable.singer), page.getContext());
        pageHandler = handler;
        pagebox = (RelativeLayout) page.findViewById(R.id.song_list_box);
        pages = new ArrayList<>();
        // getWidth returns 0 before layout, so the width then falls back to 60% of the screen,
        // e.g. 768 px on a 1280 px screen.
        this.page_width = pagebox.getWidth();
        if (this.page_width == 0) {
            this.page_width = ScreenUtil.getScreenWidthPix(page.getContext()) * 60 / 100;
        }
        BandPage();
    }

    /**
     * Binds page click handling and singer tags
     */
    private void BandPage() {
        // Every click, turn, drag and timeout goes through this handler, so all of them run on the
        // thread that built the list.
        clickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        case 1:
                            // Code 1 sends the song in msg.obj as KtvMsg 8, then opens the play
                            // page unless it already has focus.
                            KtvConfig.controler.Send(new KtvMsg(8, (SongInfo) msg.obj), null);
                            //Open the play page
                            if (UIConfigs.mainView.focus_page_id != SupperPageView.CommPages.Play.ordinal())
                                UIConfigs.mainView.OpenPage(SupperPageView.CommPages.Play, null);
                            break;
                        case 2: //动作1
                        case 3: //动作2
                            // Code 2 maps to message 6 and code 3 to message 9; both carry the
                            // song in msg.obj.
                            KtvConfig.controler.Send(new KtvMsg(msg.what == 2 ? 6 : 9, (SongInfo) msg.obj), null);
                            break;
                        case 5:
                            break;
                        case 11: //下一页
                            setPage(pageindex + 1);
                            break;
                        case 12: //上一页
                            setPage(pageindex - 1);
                            break;
                        case 13://拖动
                            // arg1 is the drag distance in pixels. Each view moves from its
                            // resting x, so a drag of -50 puts the centred view at -50 and its
                            // right neighbour at page_width + page_span - 50.
                            int sumx = msg.arg1;
                            int pl = pages.size();
                            for (int i = 0; i < pl; i++) {
                                SongItems v = pages.get(i);
                                v.layoutParams.leftMargin = v.x + sumx;
                                v.page.setLayoutParams(v.layoutParams);
                            }
                            break;
                        case 21://转发给页面处理
                            if (pageHandler != null) {
                                // Only the bundle is forwarded; obj and the args are not copied.
                                Message m = pageHandler.obtainMessage();
                                m.what = 21;
                                m.setData(bundle);
                                pageHandler.sendMessage(m);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception ee) {
                    LogUnit.printStackTrace(ee);
                }
            }
        };

        // page_span is given in dp and converted to pixels once.
        page_span = ScreenUtil.dp2px(page_span, page.getContext());
        RelativeLayout v = (RelativeLayout) pagebox.findViewById(R.id.song_list_page_0);
        // Only ViewGroup children count as item slots; other children such as labels are ignored.
        int c = 0;
        for (int j = 0; j < v.getChildCount(); j++) {
            if (v.getChildAt(j) instanceof ViewGroup)
                c++;
        }

        // E.g. a layout with 8 slots gives pagesize 8 and data_pagesize 40. A layout with no
        // ViewGroup children keeps 6.
        if (c > 0 && c != pagesize) {
            pagesize = c;
            data_pagesize = pagesize * 5;
        }

        // The views start with page_index 0, 1 and 2 and share the click handler.
        pages.add(new SongItems(0, page_id, v, imgLoader, clickHandler));
        pages.add(new SongItems(1, page_id, (RelativeLayout) pagebox.findViewById(R.id.song_list_page_1), imgLoader, clickHandler));
        pages.add(new SongItems(2, page_id, (RelativeLayout) pagebox.findViewById(R.id.song_list_page_2), imgLoader, clickHandler));

        data_status_bar = page.findViewById(R.id.data_status_bar);
        data_status_over = page.findViewById(R.id.data_status_over);
        if (data_status_over != null) {
            //拦截遮罩上的点击
            data_status_over.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        //歌手绑定
        ViewGroup box = (ViewGroup) page.findViewById(R.id.singer_list_box);
        if (box != null) {
            singerViews = new ArrayList<>();
            mpage = UIConfigs.mainView.getPageById(page_id).page;
            // Child 0 of the box is skipped. Only TextView children from index 1 become tags, and
            // each starts hidden.
            for (int i = 1; i < box.getChildCount(); i++) {
                View tagview = box.getChildAt(i);
                if (tagview instanceof TextView) {
                    final TextView tag = (TextView) tagview;

                    PageActionView action = mpage.addFocusView(tag, 0, 0, 1.0f, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The view tag holds the name set by setSingerTags. Choosing the
                                // selected singer again clears the filter, and either way setType
                                // runs a new Search.
                                String new_val = v.getTag().toString();
                                if (type.equals("star") && type_val.equals(new_val))
                                    new_val="";
                                setType("star", new_val);
                                mpage.setBlurClickView();
                            } catch (Exception ee) {
                                LogUnit.printStackTrace(ee);
                            }
                        }
                    });
                    // The same colour is used for the focus glow and the rounded stroke.
                    int mustColor = Color.parseColor("#d94b3c");
                    action.setLight(mustColor, 20, 0);
                    action.setStroke(mustColor, 3, ScreenUtil.dp2px(10, tag.getContext()));
                    tag.setVisibility(View.GONE);
                    singerViews.add(tag);
                }
            }

        }
    }

    /**
     * Arms a 10 s watchdog for one chunk and shows status 1 on the data status bar. It does
     * nothing when the layout has no data_status_over view.
     */
    private void setLoadTimeout(final int loadindex) {
        if (data_status_over != null) {
            UIUnit.setDataStatusBar(data_status_bar, data_status_over, 1);
            // Only one watchdog is pending at a time; a new call replaces the old one.
            if (timeoutRun != null)
                clickHandler.removeCallbacks(timeoutRun);
            timeoutRun = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (dataHandler != null)
                            dataHandler.stat = -1;
                        // Acts only if the overlay is still visible when the timer fires. It marks
                        // the current query handler with stat -1 and shows status 3 in place of
                        // the list.
                        if (data_status_over.getVisibility() == View.VISIBLE) {
                            pagebox.setVisibility(View.GONE);
                            UIUnit.setDataStatusBar(data_status_bar, data_status_over, 3);
                            View goback = page.findViewWithTag("goback");
                            if (goback != null) goback.bringToFront();
                            // A tap retries: it re-arms the watchdog, resets loadingindex so
                            // loadList does not drop the request as a repeat, shows the list again
                            // and reloads the same chunk.
                            data_status_bar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setLoadTimeout(loadindex);
                                    loadingindex = -1;
                                    pagebox.setVisibility(View.VISIBLE);
                                    loadList(loadindex);
                                }
                            });
                        }
                    } catch (Exception ee) {
                        LogUnit.printStackTrace(ee);
                    }
                }
            };
            clickHandler.postDelayed(timeoutRun, 10000);
        }
    }

    public View getListFirstItem()
    {
        // Returns the first child of the view holding the current page's slot.
        RelativeLayout page = getFragment(pageindex % pages.size()).page;
        if(page != null) {
            return page.getChildAt(0);
        }
        return  null;
    }

    public boolean setPage(int pageid) {
        return setPage(pageid, false);
    }

    /**
     * Returns false when no page exists or a turn is still locked; otherwise it turns to the page
     * and returns true, even if a step throws.
     */
    public boolean setPage(int pageid, boolean forceSync) {
        // Direction is fixed before wrapping. Forward from the last page lands on 0 but still
        // counts as left-to-right, and back from 0 lands on pagecount - 1 as right-to-left.
        boolean left2right = pageid >= pageindex;
        if (pageid >= pagecount) pageid = 0;
        if (pageid < 0) pageid = pagecount - 1;

        // With pagecount 0, pageid wraps to 0 and fails the upper bound, so nothing moves.
        if (locking == 0 && pageid > -1 && pageid < pagecount) {

            try {
                locking = 1;
                int c = pages.size();
                int slot = pageid % c;
                for (int i = 0; i < c; i++) {
                    // Each view's slot shifts one place against the direction of travel, wrapping
                    // within 0..c-1.
                    int pk = pages.get(i).page_index + (left2right ? -1 : 1);

                    if (pk < 0) pk = c - 1;
                    else if (pk >= c) pk = 0;

                    SongItems v = pages.get(i);
                    v.page_index = pk;
                    int offset = 0;
                    // The view whose slot equals slot sits at offset 0, and the others sit one
                    // step to either side. With c = 3 and slot 0, slot 2 gets -1 and slot 1 gets
                    // +1. With slot 2, slot 0 gets +1 and slot 1 gets -1.
                    if (slot == 0 && (pk + 1) == c)
                        offset = -1;
                    else if (pk == 0 && slot == (c - 1))
                        offset = 1;
                    else
                        offset = pk - slot;
                    v.x = (page_width + page_span) * offset;
                    v.layoutParams.leftMargin = v.x;
                    // Only the centred view stays visible; the neighbours are positioned but
                    // hidden.
                    v.page.setVisibility(v.x == 0 ? View.VISIBLE : View.GONE);

                    LogUnit.i("songpage", String.format("%d:%d", i, v.layoutParams.leftMargin));

                    v.page.setLayoutParams(v.layoutParams);
                }

                // pageindex is updated first so setFragment treats pageid as current and also
                // refreshes the singer tags.
                pageindex = pageid;
                setFragment(pageid);

                // The pending load_run is replaced; the new one binds the following page and
                // releases the lock.
                if (load_run != null)
                    clickHandler.removeCallbacks(load_run);
                load_run = new Runnable() {
                    @Override
                    public void run() {
                        setFragment(pageindex + 1);
                        locking = 0;
                    }
                };
                clickHandler.postDelayed(load_run, 100);

                setButtonStat();

                if (pageindex > 0) {

                    // E.g. pagesize 6, data_pagesize 30, pageindex 7: first item 42, so chunk 1.
                    int startl = pageindex * pagesize;

                    int dpageid = startl / data_pagesize;

                    // A missing chunk arms the watchdog and loads. Images wait for loadList's
                    // callback, which loads them when that chunk is still current.
                    if (datacache.get(dpageid) == null) {
                        setLoadTimeout(dpageid);
                        loadList(dpageid);
                    } else {
                        // With the chunk present, the adjacent chunk in the direction of travel is
                        // prefetched if missing, and images load now.
                        if ((left2right && datacache.get(dpageid + 1) == null)) {
                            loadList(dpageid
                                    + 1);
                        } else if ((left2right == false && dpageid > 0 && datacache.get(dpageid - 1) == null))
                            loadList(dpageid
                                    - 1);
                        syncLoadImgs(pageindex);
                    }
                } else {
                    // Page 0 always lies in chunk 0, which Search fills, so only images are
                    // needed.
                    syncLoadImgs(pageindex);
                }

            } catch (Exception ee) {
                // An exception releases the lock, so the next turn is not blocked.
                locking = 0;
                LogUnit.printStackTrace(ee);
            }
            return true;
        } else
            return false;
    }

    /**
     * Each setter stores its value and starts a new Search, so changing two criteria runs two
     * searches.
     */
    public void setType(String type, String val) {
        this.type = type;
        this.type_val = val;
        Search();
    }

    public void setFilterUrlParams(String urlParams) {
        this.filter_urlParams = urlParams;
        Search();
    }

    public void setKwd(String kwd, String type) {
        this.kwd = kwd;
        this.kwdtype = type;
        Search();
    }

    public void setSort(String sort) {
        this.sort = sort;
        Search();
    }

    public void Search() {
        // The watchdog is armed for chunk 0, so a stalled first query shows the retry state.
        setLoadTimeout(0);
        locking = 0;
        pagebox.setVisibility(View.GONE);//有数据时再显示
        // The previous query's handler gets stat -1 before it is replaced.
        if (dataHandler != null)
            dataHandler.stat = -1;
        if (clear_run != null) {
            clickHandler.removeCallbacks(clear_run);
            clear_run = null;
        }
        if(!ispreload) {
            dataHandler = new DataHandler() {
                @Override
                public void onCallback(JsonResult result) {
                    allcount = result.count;
                    // The whole cache is replaced by chunk 0, so chunks from the previous query
                    // are dropped.
                    datacache.clear();
                    if (result.data != null)
                        datacache.put(0, (ArrayList<SongInfo>) result.data);
                    else if (waitloaddatatimes > 0)
                        waitloaddatatimes--;
                    waitloaddatatimes = 0;
                    resetAdpter();
                    setButtonStat();
                    syncLoadImgs(pageindex);
                }
            };
        }else {
            dataHandler = null;
        }
        ispreload = false;
        // Clearing loadingindex lets the first loadList after a search go through for any chunk.
        loadingindex = -1;
        // Server pages are 1-based, so page 1 fills chunk 0. The boolean before the extra
        // parameters is true when there is no keyword.
        KtvData.QuerySong(1,data_pagesize,type,type_val,sort,kwd,kwdtype,KtvConfig.allowDownSong,kwd==null || kwd.isEmpty(),getQueryExtParms(),dataHandler);
    }

    private String getQueryExtParms(){
        // E.g. filter "&a=1" with clientid "x" gives "&a=1&cid=x"; an empty clientid adds nothing.
        String urlParams = filter_urlParams;
        if(clientid != null && !clientid.isEmpty())
            urlParams += "&cid="+clientid;
        return urlParams;
    }

    public void resetAdpterPage(int newpageid) {
        try {
            if (lostReflashTimes > 0) {
                lostReflashTimes = 0;
                return;
            }

            // Rebinds the current page so a freshly cached chunk appears on screen.
            setFragment(pageindex);
        } catch (Exception ee) {
            LogUnit.printStackTrace(ee);
        }
    }

    private void resetAdpter() {
        pageindex = 0;
        // A turn made while the search ran has its pending load_run replaced below, so the lock
        // is released here.
        locking = 0;
        // Both counts round up. E.g. allcount 61 with pagesize 6 gives 11 pages, and data_pagesize
        // 30 gives 3 chunks.
        this.pagecount = this.allcount / this.pagesize + (this.allcount % this.pagesize > 0 ? 1 : 0);
        this.data_pagecount = this.allcount / this.data_pagesize + (this.allcount % this.data_pagesize > 0 ? 1 : 0);

        pagebox.setVisibility(this.allcount > 0 ? View.VISIBLE : View.GONE);

        // Views return to slots 0, 1, 2 at x = 0, one step and two steps, and only the first is
        // shown.
        for (int j = 0; j < pages.size(); j++) {
            SongItems v = pages.get(j);
            v.page_index = j;
            v.x = (page_width + page_span) * j;
            v.layoutParams.leftMargin = v.x;
            v.layoutParams.width = page_width;
            v.page.setLayoutParams(v.layoutParams);
            v.page.setVisibility(v.x == 0 ? View.VISIBLE : View.GONE);
        }

        int setstat = 0;
        // Status 2 marks an empty result; otherwise the bar gets status 0.
        if (this.allcount == 0)
            setstat = 2;
        UIUnit.setDataStatusBar(data_status_bar, data_status_over, setstat);

        if (this.allcount > 0) {
            // Page 0 is bound at once and page 1 after 400 ms, through the same load_run slot that
            // setPage uses.
            setFragment(0);
            //延迟加载下一页
            if (load_run != null)
                clickHandler.removeCallbacks(load_run);
            load_run = new Runnable() {
                @Override
                public void run() {
                    setFragment(1);
                }
            };
            clickHandler.postDelayed(load_run, 400);
        }
    }

    public void clearShowAdpter() {
        this.pagebox.setVisibility(View.VISIBLE);
    }
    public void hideAdpter() {
        this.pagebox.setVisibility(View.GONE);
    }

    private void setFragment(int pageid) {
        // The target view is the one holding slot pageid % 3; there may be none.
        SongItems v = getFragment(pageid % pages.size());
        if (v != null) {
            ArrayList<SongInfo> datas = getList(pageid);
            if(datas == null)
                datas = getEmptyList(pageid);
            boolean isdiff = pageindex != pageid;
            // A non-current page with no data keeps what it already shows. The current page is
            // always bound, even with an empty list, and only it updates the singer tags.
            if(datas.size() != 0 || !isdiff) {
                v.bindData(pageid, datas, isdiff);
                if(!isdiff)
                    setSingerTags(datas);
            }
        }
    }

    private void setSingerTags(ArrayList<SongInfo> datas){
        try {
            if(singerViews != null){
                for (int k=0; k < singerViews.size(); k++){
                    singerViews.get(k).setVisibility(View.INVISIBLE);
                }
                int total = 0;
                String have_names = "";
                // Tags fill in song order, and the loop stops once every tag has a name.
                for(int l=0; l < datas.size() && total < singerViews.size(); l++){
                    String s = datas.get(l).Actor;
                    String[] sa;
                    if(s.contains("/"))
                        sa = s.split("/");
                    else
                        sa = new String[]{ s };

                    for (int si = 0; si < sa.length; si++){
                        String t = sa[si];
                        // A name is skipped when it is already one of have_names. At most
                        // singerViews.size() tags are filled.
                        if(!t.isEmpty() && !("," + have_names).contains("," + t + ",")){
                            have_names = have_names+t+",";
                            TextView tag = singerViews.get(total);
                            tag.setText(t);
                            tag.setTag(t);
                            tag.setVisibility(View.VISIBLE);
                            // The tag matching the active star filter gets the selected
                            // background.
                            tag.setBackgroundResource(type_val.equals(t)?R.drawable.list_item_tag_selected:R.drawable.list_item_tag);
                            total += 1;
                        }
                        if(total >= singerViews.size()) break;
                    }
                }
            }

        }catch (Exception ee){
            LogUnit.printStackTrace(ee);
        }
    }

    private SongItems getFragment(int pageid) {
        // Linear search over the three views; returns null when no view holds that slot.
        for (int j = 0; j < pages.size(); j++) {
            if (pages.get(j).page_index == pageid) {
                return pages.get(j);
            }
        }
        return null;
    }

    private void loadList(final int pindex) {
        LogUnit.i("Loading page", String.valueOf(pindex));
        // A repeat request for the chunk already being loaded, or last loaded, is dropped.
        if (loadingindex == pindex) return;
        loadingindex = pindex;
        if (clear_run != null) {
            clickHandler.removeCallbacks(clear_run);
            clear_run = null;
        }

        {
            // Chunk n is server page n + 1.
            KtvData.QuerySong(pindex + 1, data_pagesize, type, type_val, sort, kwd, kwdtype, KtvConfig.allowDownSong, kwd==null || kwd.isEmpty(), getQueryExtParms(), new DataHandler() {
                @Override
                public void onCallback(JsonResult result) {
                    try {

                        int l = 0;
                        // The current chunk is worked out when the reply arrives, so a turn made
                        // while the request was in flight is taken into account.
                        int nowpindex = pageindex * pagesize / data_pagesize;
                        // A reply with no data leaves the cache, the overlay and the watchdog
                        // unchanged.
                        if (result.data != null) {
                            ArrayList<SongInfo> itemData = (ArrayList<SongInfo>) result.data;
                            l = itemData.size();
                            datacache.put(pindex, itemData);
                            // Only chunks exactly two away are evicted. E.g. with current chunk 3,
                            // chunks 1 and 5 go and 2, 3 and 4 stay.
                            datacache.remove(nowpindex - 2);//移除上上个缓存
                            datacache.remove(nowpindex + 2);//移除下下个缓存
                            UIUnit.setDataStatusBar(data_status_bar, data_status_over, 0);
                            if (timeoutRun != null) {
                                clickHandler.removeCallbacks(timeoutRun);
                                timeoutRun = null;
                            }
                            // Only a reply for the current chunk refreshes the screen; prefetched
                            // neighbours are just cached.
                            if (pindex == (nowpindex)) {
                                pagebox.setVisibility(View.VISIBLE);
                                resetAdpterPage(-1);
                                clickHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        syncLoadImgs(pageindex);
                                    }
                                }, 100);


                            }
                        }

                        LogUnit.i("page", String.format("load:%d,now:%d,length:%d", pindex, nowpindex, l));
                    } catch (Exception ee) {
                        LogUnit.printStackTrace(ee);
                    }
                }
            });
        }
    }

    /**
     * Returns the slice of a cached chunk that makes up one display page, or null when the index
     * is out of range or the chunk is not cached.
     */
    public ArrayList<SongInfo> getList(int pindex) {

        if (pindex >= 0 && pindex <= pagecount) {
            // E.g. pagesize 6, data_pagesize 30, pindex 7: chunk 1, start 42 - 30 = 12, end 18.
            int query_page_id = pagesize * pindex / data_pagesize;
            ArrayList<SongInfo> datas = datacache.get(query_page_id);

            if (datas != null) {
                int startl = pindex * pagesize - query_page_id * data_pagesize;
                int maxl = startl + pagesize;
                // A short last chunk clips the end. A start past the chunk's size gives an empty
                // list, not null.
                if (maxl > datas.size()) maxl = datas.size();

                ArrayList<SongInfo> datas_child = new ArrayList<>();
                for (int i = startl; i < maxl; i++) {
                    datas_child.add(datas.get(i));
                }
                return datas_child;
            }
        }
        return null;
    }

    private ArrayList<SongInfo> getEmptyList(int pindex) {
        return new ArrayList<>();
    }

    /**
     * Loads images for a page and its neighbours off the UI thread. A negative index is ignored.
     */
    private void syncLoadImgs(final int pindex) {

        if (pindex < 0) return;
        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    ImagesLoader.ImageCallback callback = new ImagesLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable,
                                                String imageUrl, int icount) {
                            // The redraw runs only when icount is a multiple of pagesize, 0
                            // included, and it is posted to the UI thread.
                            if (icount % pagesize == 0)
                                clickHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            //重新从缓存获取图片拟绘制
                                            int pk = pindex % pages.size();
                                            RelativeLayout v = getFragment(pk).page;
                                            if (v != null) {
                                                int c = v.getChildCount();
                                                for (int j = 0; j < c; j++) {
                                                    View cview = v.getChildAt(j);
                                                    if (cview instanceof ViewGroup) {
                                                        ImageView img = (ImageView) cview.findViewById(R.id.area_img);
                                                        if (img != null)
                                                            if (img.getTag() != null) {
                                                                Drawable cacheImage = imgLoader.getCache((String) img.getTag());
                                                                if (cacheImage != null)
                                                                    img.setImageDrawable(cacheImage);
                                                            }
                                                    }
                                                }

                                            }
                                        } catch (Exception e) {
                                            LogUnit.printStackTrace(e);
                                        }

                                    }
                                });
                        }
                    };


                    LogUnit.i("image", "load page " + String.valueOf(pindex) + " image");
                    loadPageImgs(pindex, callback);
                } catch (Exception e) {
                }
            }
        };
        myThread.start();
    }

    private void checkImageSize() {
        // Measures only while both sizes are unset. A view that is not yet laid out reports 0, so
        // a later call tries again.
        if (_imgW <= 0 && _imgH <= 0) {
            RelativeLayout v = getFragment(0).page;
            if (v != null) {
                ImageView img = (ImageView) v.findViewById(R.id.area_img);
                if (img != null) {
                    _imgW = img.getWidth();
                    _imgH = img.getHeight();
                    LogUnit.i("checkImageSize", String.format("w:%d,h:%d", _imgW, _imgH));
                }
            }
        }
    }

    private void loadPageImgs(int pindex, ImagesLoader.ImageCallback callback) {
        try {
            ArrayList<String> imageUrls = new ArrayList<>();
            // Pages pindex - 1 to pindex + 1 are covered, clamped at 0. E.g. page 4 gives pages 3,
            // 4 and 5, while page 0 gives 0, 1 and 2.
            int pl = pindex - 1;
            if (pl < 0) pl = 0;
            for (int i = pl; i < pl + 3; i++) {
                ArrayList<SongInfo> datas = getList(i);
                if (datas != null) {
                    for (SongInfo song : datas) {
                        String ActorImg = song.ActorImg;
                        if (ActorImg != null) imageUrls.add(ActorImg);
                    }
                }
            }

            if (imageUrls.size() > 0) {
                checkImageSize();
                // Falls back to 100 px for any side that has not been measured.
                int w = _imgW > 0 ? _imgW : 100;
                int h = _imgH > 0 ? _imgH : 100;
                imgLoader.loadCaches(imageUrls, callback, w, h);
            } else if (callback != null)
                callback.imageLoaded(null, "0", 0);
        } catch (Exception ee) {
            LogUnit.printStackTrace(ee);
        }
    }

    public void setButtonStat() {
        if (next == null) {
            next = page.findViewWithTag("page_next_btn");
            prev = page.findViewWithTag("page_prev_btn");
            page_index_txt = (TextView) page.findViewWithTag("page_index_txt");
        }

        // Both buttons dim to 0.3 when there is at most one page or the button is disabled.
        next.setAlpha((pagecount > 1 && next.isEnabled() ? 1f : 0.3f));
        prev.setAlpha((pagecount > 1 && prev.isEnabled() ? 1f : 0.3f));
        // The min keeps the label sensible when there are no pages: pageindex 0 with pagecount 0
        // reads "0/0", not "1/0".
        page_index_txt.setText(Math.min(pageindex + 1, pagecount) + "/" + pagecount);

    }

    public void Destroy() {
        // Clears the loader's timed-out caches and all cached chunks. The views stay as they are.
        imgLoader.clearTimeoutCaches(null);
        datacache.clear();
    }
}
