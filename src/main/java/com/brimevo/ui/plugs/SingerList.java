/*
 * Shows a paged grid of singers that can switch to the song list of one chosen singer. Three page
 * slots are rotated side by side. Results arrive in blocks of several grid pages each, and blocks
 * are cached by block number. Search loads block 0 and lays out the slots, setPage moves the slots
 * and fetches or prefetches blocks, and loadList stores each reply. Picking a singer moves
 * ListType to 1, after which paging, keyword, sort and button calls go to the embedded SongList
 * until setBack returns to the grid. Images for the shown page are fetched on a worker thread and
 * applied through clickHandler.
 */
package com.brimevo.ui.plugs;

import android.graphics.drawable.Drawable;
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
import com.brimevo.ui.ImagesLoader;
import com.brimevo.ui.ScreenUtil;
import com.brimevo.ui.comm.UIUnit;
import com.brimevo.wektv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class SingerList
{
    private View page;
    private RelativeLayout pagebox;
    private TextView singerTitView;
    private SongList list_songViewAdapter;
    // Read by the image thread too, so it is a concurrent map.
    private ConcurrentHashMap<Integer, ArrayList<HashMap<String, Object>>> datacache;

    /**
     * Screen id handed to every SingerItems slot and to the SongList.
     */
    private int page_id = -1;
    public int pagecount = 0;
    public int allcount = 0;
    public int pageindex = 0;
    /**
     * Singers per grid page; data_pagesize is how many singers one query asks for, kept at five
     * grid pages.
     */
    public int pagesize = 10;
    public int data_pagesize = 30;
    public int data_pagecount = 0;

    public String sort = "hot";
    public String kwd = "";
    public String kwdtype = "qindex";
    public String sex = "";
    public String selected_singer = "";

    public int ListType = 0;//=1 显示所选歌手的歌曲列表

    /**
     * Number of three-second retries Search makes while the reply has no data; set to 0 after the
     * first reply that is used, so later empty replies are not retried.
     */
    private int waitloaddatatimes = 3;
    private int lostReflashTimes = 0;
    /**
     * Nonzero while a page turn is running; setPage ignores new turns until the posted load_run
     * sets it back to 0.
     */
    private int locking = 0;
    /**
     * Block number of the last loadList request, used to drop a repeated request for the same
     * block.
     */
    private int loadingindex = -1;

    public Handler statusHandler;
    private View data_status_bar;
    private Runnable clear_run = null;
    private Runnable load_run = null;

    /**
     * The three page slots; their page_index values always hold 0, 1 and 2 in some order, because
     * both setPage and resetAdpter only permute them.
     */
    private ArrayList<SingerItems> pages;
    private int page_width = 500;
    private int page_span = 10;

    private PageActionView lastFocusPav = null;

    private ImagesLoader imgLoader;

    /**
     * Sets pagesize to 12, giving blocks of 60 singers, builds the image loader with the default
     * singer drawable, and finds the views before BandPage wires the slots.
     */
    public SingerList(int Page_ID, View pageview)
    {
        page_id = Page_ID;
        page = pageview;

        pagesize = 12;
        data_pagesize = pagesize * 5;

        datacache = new ConcurrentHashMap<Integer, ArrayList<HashMap<String, Object>>>();
        imgLoader = new ImagesLoader(pageview.getResources().getDrawable(R.drawable.singer), KtvConfig.mContext);
        pagebox = (RelativeLayout) pageview.findViewById(R.id.singer_list_box);
        singerTitView = (TextView) pageview.findViewById(R.id.singer_song_title);
        pages = new ArrayList<>();
        // The box has width 0 when it has not been laid out yet, so 60% of the screen width is
        // used instead; slot offsets are multiples of this width plus page_span.
        page_width = pagebox.getWidth();
        if (page_width == 0)
            page_width = ScreenUtil.getScreenWidthPix(pageview.getContext()) * 60 / 100;

        BandPage();
    }

    private void BandPage()
    {
        // Message 1 or 2 opens a singer's songs, messages 11 and 12 turn one page forward or back,
        // and message 13 shifts every slot by arg1 pixels from its resting x, so a drag moves the
        // three pages together.
        clickHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 1:
                    case 2:
                    {
                        String singer = msg.getData().getString("singer");

                        // An empty singer name leaves the current view as it is.
                        if (!singer.isEmpty())
                        {
                            setSinger(singer);
                        }
                        break;
                    }
                    case 11:
                        setPage(pageindex + 1);
                        break;
                    case 12:
                        setPage(pageindex - 1);
                        break;
                    case 13:
                    {
                        int x = msg.arg1;
                        int pageCount = pages.size();
                        for (int i = 0; i < pageCount; i++)
                        {
                            SingerItems page = pages.get(i);
                            page.layoutParams.leftMargin = page.x + x;
                            page.page.setLayoutParams(page.layoutParams);
                        }
                        break;
                    }
                }

            }
        };

        // page_span starts as 10 and is turned into pixels here, a single time, before any slot
        // offset uses it.
        page_span = ScreenUtil.dp2px(page_span, page.getContext());

        //////////////////初始化翻页列表及相应数据
        RelativeLayout box = (RelativeLayout) pagebox.findViewById(R.id.singer_list_page_0);
        // The number of ViewGroup children in the first page is taken as the number of item cells;
        // when it is nonzero and differs from 12, pagesize follows the layout and data_pagesize
        // stays at five pages.
        int checkviewCount = 0;
        for (int i = 0; i < box.getChildCount(); i++)
        {
            if (box.getChildAt(i) instanceof ViewGroup)
                checkviewCount++;
        }
        if (checkviewCount > 0 && checkviewCount != pagesize)
        {
            pagesize = checkviewCount;
            data_pagesize = pagesize * 5;
        }

        // Each slot starts with page_index equal to its place in the list, so slot 0 shows page 0.
        pages.add(new SingerItems(0, page_id, box, imgLoader, clickHandler));
        pages.add(new SingerItems(1, page_id, (RelativeLayout) pagebox.findViewById(R.id.singer_list_page_1), imgLoader, clickHandler));
        pages.add(new SingerItems(2, page_id, (RelativeLayout) pagebox.findViewById(R.id.singer_list_page_2), imgLoader, clickHandler));

        data_status_bar = page.findViewById(R.id.data_status_bar);
        data_status_over = page.findViewById(R.id.data_status_over);
        // Giving the overlay a click listener makes it clickable, so taps on it are taken by the
        // overlay and not passed to the views beneath it.
        if (data_status_over != null)
            data_status_over.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                }
            });

        // The song list shares this page view and gets its own Handler; it is shown only while
        // ListType is 1.
        list_songViewAdapter = new SongList(page_id, page, new Handler());
        list_songViewAdapter.ListType = 1;
    }

    private View data_status_over;

    /**
     * Shows the loading state and replaces any earlier timeout. If the overlay is still visible
     * five seconds later, the pending reply handler is marked with stat -1, the grid is hidden,
     * the status bar shows state 3 and becomes a retry button for the same block.
     */
    private void setLoadTimeout(final int loadindex)
    {
        UIUnit.setDataStatusBar(data_status_bar, data_status_over, 1);

        if (timeoutRun != null)
            clickHandler.removeCallbacks(timeoutRun);

        timeoutRun = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (dataHandler != null)
                        dataHandler.stat = -1;
                    if (data_status_over.getVisibility() == View.VISIBLE)
                    {
                        pagebox.setVisibility(View.GONE);

                        UIUnit.setDataStatusBar(data_status_bar, data_status_over, 3);
                        View btn_goback = page.findViewWithTag("goback");
                        if (btn_goback != null)
                            btn_goback.bringToFront();

                        data_status_bar.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                setLoadTimeout(loadindex);
                                // loadList skips a block equal to loadingindex, so this is cleared
                                // to force the retry to request the block again.
                                SingerList.this.loadingindex = -1;
                                pagebox.setVisibility(View.VISIBLE);
                                loadList(loadindex);
                            }
                        });
                    }
                } catch (Exception e)
                {
                    LogUnit.printStackTrace(e);
                }
            }
        };
        clickHandler.postDelayed(timeoutRun, 5000);
    }

    private Runnable timeoutRun = null;

    ////////////////////////获取状态
    public int getPage()
    {
        // In song mode the page number comes from the SongList.
        return ListType == 1 ? list_songViewAdapter.pageindex : pageindex;
    }

    public View getListFirstItem()
    {
        if (ListType == 1)
            return list_songViewAdapter.getListFirstItem();
        else
        {
            // Finds the slot bound to the current page, then returns the image view of that page's
            // first cell, or null if the slot or cell is missing.
            RelativeLayout page_item = getFragment(pageindex % pages.size()).page;
            if (page_item != null)
            {
                View firstItem = page_item.getChildAt(0);
                if (firstItem != null)
                    return firstItem.findViewById(R.id.area_img);
            }
            return null;
        }
    }

    public boolean setPage(int targetIndex)
    {
        return setPage(targetIndex, false);
    }

    /**
     * Turns to targetIndex, wrapping past either end, and returns false when a turn is already
     * running or there are no pages. With pagecount 0, a target of 0 fails the range check below
     * and nothing happens.
     */
    public boolean setPage(int targetIndex, boolean center)
    {
        if (ListType == 1)
            return list_songViewAdapter.setPage(targetIndex, center);

        // direction of the page turn, decided before the index wraps around
        boolean forward = targetIndex >= this.pageindex;
        // With 5 pages, a target of 5 becomes 0 and a target of -1 becomes 4, so paging loops
        // around.
        if (targetIndex >= pagecount)
            targetIndex = 0;
        if (targetIndex < 0)
            targetIndex = this.pagecount - 1;

        if (locking == 0 && targetIndex > -1 && targetIndex < pagecount)
        {
            try
            {
                locking = 1;

                // The slot to show is the one whose page_index equals targetIndex modulo 3.
                int pageCount = pages.size();
                int slotindex = targetIndex % pageCount;

                for (int i = 0; i < pageCount; i++)
                {
                    SingerItems page = pages.get(i);

                    // Every slot's page_index moves one step, down when going forward and up when
                    // going back, wrapping within 0..2; since the values stay a permutation,
                    // exactly one slot ends with page_index equal to slotindex.
                    int page_index = page.page_index;
                    page_index += forward ? -1 : 1;
                    if (page_index < 0)
                        page_index = pageCount - 1;
                    else if (page_index >= pageCount)
                        page_index = 0;

                    page.page_index = page_index;
                    // index is the slot's position relative to the shown one: -1 left, 0 shown, 1
                    // right. The two special cases make the wrapped neighbours sit on the correct
                    // side. Example, forward from page 0 to 1: slots 0,1,2 move to page_index
                    // 2,0,1 and get index 1,-1,0, so slot 2 is shown.
                    int index = page_index - slotindex;
                    if (slotindex == 0 && (page_index + 1) == pageCount)
                        index = -1;
                    else if (page_index == 0 && slotindex == (pageCount - 1))
                        index = 1;

                    page.x = index * (page_width + page_span);
                    page.layoutParams.leftMargin = page.x;
                    // Only the slot at offset 0 stays visible; its neighbours are placed but
                    // hidden.
                    page.page.setVisibility(page.x == 0 ? View.VISIBLE : View.GONE);
                    page.page.setLayoutParams(page.layoutParams);
                }

                this.pageindex = targetIndex;
                // The current page is bound right away, and the next page is bound 100 ms later by
                // load_run, which also ends the lock.
                setFragment(pageindex);

                if (load_run != null)
                    clickHandler.removeCallbacks(load_run);
                load_run = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setFragment(pageindex + 1);
                        locking = 0;
                    }
                };
                clickHandler.postDelayed(load_run, 100);

                setButtonStat();

                // Block 0 is filled by Search, so only later pages can need a fetch. Example with
                // pagesize 12 and data_pagesize 60: page 7 needs block 7 * 12 / 60 = 1.
                if (this.pageindex > 0)
                {
                    int loadIndex = this.pageindex * pagesize / data_pagesize;
                    if (datacache.get(loadIndex) == null)
                    {
                        // A missing block shows the loading state and is fetched; images wait
                        // until loadList's reply for that block.
                        setLoadTimeout(loadIndex);
                        loadList(loadIndex);
                    } else
                    {
                        // When the block is cached, the next block in the direction of travel is
                        // fetched ahead if missing; going back stops at block 0.
                        if (forward)
                        {
                            if (datacache.get(loadIndex + 1) == null)
                                loadList(loadIndex + 1);
                        } else if (loadIndex > 0)
                        {
                            if (datacache.get(loadIndex - 1) == null)
                                loadList(loadIndex - 1);
                        }

                        syncLoadImgs(this.pageindex);
                    }
                } else
                {
                    syncLoadImgs(this.pageindex);
                }
            } catch (Exception e)
            {
                // A failed turn releases the lock so later turns are not blocked; the method still
                // returns true.
                locking = 0;
                LogUnit.printStackTrace(e);
            }

            return true;
        }

        return false;
    }

    //设置过滤条件/////////////////////////////
    public String getType()
    {
        return sex;
    }

    /**
     * sex changes only in grid mode, yet Search runs in both modes.
     */
    public void setType(String sex)
    {
        if (ListType == 0)
            this.sex = sex;

        Search();
    }

    public void setKwd(String kwd, String type)
    {
        if (ListType == 1)
            list_songViewAdapter.setKwd(kwd, type);
        else
        {
            // A keyword equal to the current one is ignored even if the type differs.
            if (kwd.equals(this.kwd))
                return;
            this.kwd = kwd;
            this.kwdtype = type;

            Search();
        }
    }

    public String getKwd()
    {
        return ListType == 1 ? list_songViewAdapter.kwd : kwd;
    }

    public void setSort(String sort)
    {
        if (ListType == 1)
            list_songViewAdapter.setSort(sort);
        else
        {
            this.sort = sort;
            Search();
        }
    }

    private Handler clickHandler;

    /**
     * Sets the song list to the singer's songs sorted by "hot", saves the focused view so setBack
     * can restore it, enters song mode and sends message 2 to statusHandler. Clearing the keyword
     * happens after ListType is 1, so the setKwd call there reaches the SongList.
     */
    public boolean setSinger(String Singer)
    {
        list_songViewAdapter.sort = "hot";
        list_songViewAdapter.type = "star";
        list_songViewAdapter.type_val = Singer;

        if (singerTitView != null)
        {
            singerTitView.setVisibility(View.VISIBLE);
            singerTitView.setText(String.format(page.getResources().getString(R.string.star_song_tit), Singer));
        }
        SupperPageView pagePav = UIConfigs.mainView.getFocusPageById().page;
        lastFocusPav = pagePav.focusView;
        pagePav.setBlurClickView();
        ListType = 1;
        selected_singer = Singer;
        if (statusHandler != null)
        {
            Message msg = new Message();
            msg.what = 2;
            statusHandler.sendMessage(msg);
        }
        pagebox.setVisibility(View.GONE);
        list_songViewAdapter.clearShowAdpter();

        TextView keyKwd = (TextView) page.findViewById(R.id.keyboard_kwd);
        if (keyKwd != null)
            keyKwd.setText("");
        else
            setKwd("", kwdtype);


        return true;
    }

    /**
     * Does nothing and returns false in grid mode. Otherwise it returns to the grid, gives focus
     * back to the saved view, hides the songs, lays out the slots again at pageindex, puts the
     * grid keyword back in the keyboard field and sends message 2.
     */
    public boolean setBack()
    {
        if (ListType == 1)
        {
            ListType = 0;
            if (singerTitView != null)
                singerTitView.setVisibility(View.GONE);
            UIUnit.setDataStatusBar(data_status_bar, data_status_over, 0);

            UIConfigs.focusViewBack.setVisibility(View.GONE);

            SupperPageView pagePav = UIConfigs.mainView.getFocusPageById().page;
            pagePav.setBlurClickView();

            if (lastFocusPav != null)
            {
                pagePav.setFocusClickView(lastFocusPav);
                lastFocusPav = null;
            }

            list_songViewAdapter.hideAdpter();
            setPage(pageindex);
            pagebox.setVisibility(View.VISIBLE);
            setButtonStat();

            TextView keyKwd = (TextView) page.findViewById(R.id.keyboard_kwd);
            if (keyKwd != null)
                keyKwd.setText(kwd);
            if (statusHandler != null)
            {
                Message msg = new Message();
                msg.what = 2;
                statusHandler.sendMessage(msg);
            }
            return true;
        } else
            return false;
    }

    /////////////////////暴露操作方法
    DataHandler dataHandler;

    /**
     * Starts a fresh query for block 0 (query page 1) with the current filters. The older reply
     * handler is marked with stat -1 and replaced, the lock is released and the grid stays hidden
     * until the reply.
     */
    public void Search()
    {
        setLoadTimeout(0);

        locking = 0;
        pagebox.setVisibility(View.GONE);

        if (dataHandler != null)
            dataHandler.stat = -1;
        if (clear_run != null)
        {
            clickHandler.removeCallbacks(clear_run);
            clear_run = null;
        }

        dataHandler = new DataHandler()
        {
            public void onCallback(final JsonResult result)
            {
                try
                {
                    // Every earlier block is dropped, because each block was fetched with the old
                    // filters.
                    datacache.clear();

                    allcount = result.count;
                    if (result.data != null)
                        datacache.put(0, (ArrayList<HashMap<String, Object>>) result.data);
                    else
                    {
                        // A reply without data schedules a new Search in three seconds, up to
                        // waitloaddatatimes times; after that the empty reply is used as is.
                        if (waitloaddatatimes > 0)
                        {
                            waitloaddatatimes--;
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Search();
                                }
                            }, 3000);

                            return;
                        }
                    }

                    waitloaddatatimes = 0;

                    resetAdpter();
                    setButtonStat();

                    syncLoadImgs(pageindex);
                } catch (Exception e)
                {
                    LogUnit.printStackTrace(e);
                }
            }
        };

        loadingindex = -1;
        KtvData.QuerySinger(1, data_pagesize, sex, sort, kwd, kwdtype, dataHandler);
    }

    /**
     * Rebinds the current grid page from the cache. When lostReflashTimes is positive, one call is
     * skipped and the counter is cleared. In song mode it rebinds the SongList instead.
     */
    public void resetAdpterPage(int direction)
    {
        try
        {
            if (ListType == 1)
                list_songViewAdapter.resetAdpterPage(-1);
            else
            {
                if (lostReflashTimes > 0)
                {
                    lostReflashTimes = 0;
                    return;
                }

                setFragment(pageindex);
            }
        } catch (Exception e)
        {
            LogUnit.printStackTrace(e);
        }
    }

    private void resetAdpter()
    {
        pageindex = 0;
        // Both counts round up. Example: 25 singers with pagesize 12 give 2 + 1 = 3 pages, and
        // with data_pagesize 60 give 1 block.
        pagecount = this.allcount / pagesize + (this.allcount % pagesize > 0 ? 1 : 0);
        data_pagecount = this.allcount / data_pagesize + (this.allcount % data_pagesize > 0 ? 1 : 0);

        pagebox.setVisibility(this.allcount > 0 ? View.VISIBLE : View.GONE);
        // Leaves song mode if it is active; in that case setBack also calls setPage on the new
        // page 0.
        setBack();
        // The turn setBack made, or one made while the search ran, may have its pending load_run
        // replaced below, so the lock is released here.
        locking = 0;

        // Puts slot i at page_index i and offset i times width plus span, so page 0 shows and page
        // 1 waits to its right.
        for (int i = 0; i < pages.size(); i++)
        {
            SingerItems page = pages.get(i);
            page.page_index = i;
            page.x = i * (page_width + page_span);
            page.layoutParams.leftMargin = page.x;
            page.layoutParams.width = page_width;
            page.page.setLayoutParams(page.layoutParams);
            page.page.setVisibility(page.x == 0 ? View.VISIBLE : View.GONE);
        }

        // Status 2 shows the empty state when nothing matched; status 0 clears the status.
        UIUnit.setDataStatusBar(data_status_bar, data_status_over, this.allcount == 0 ? 2 : 0);
        if (this.allcount > 0)
        {
            // Page 0 is bound now and page 1 after 400 ms.
            setFragment(0);
            if (load_run != null)
                clickHandler.removeCallbacks(load_run);
            load_run = new Runnable()
            {
                @Override
                public void run()
                {
                    setFragment(1);
                }
            };
            clickHandler.postDelayed(load_run, 400);
        }
    }

    public void clearShowAdpter()
    {
        pagebox.setVisibility(View.VISIBLE);
    }

    public void hideAdpter()
    {
        pagebox.setVisibility(View.GONE);
    }

    private void setFragment(int pageindex)
    {
        setFragment(pageindex, false);
    }

    /**
     * Binds a page number to the slot holding it. A page with no cached block gets an empty list.
     * With empty_hide, an empty list leaves the slot unchanged.
     */
    private void setFragment(int pageindex, boolean empty_hide)
    {

        SingerItems page = getFragment(pageindex % pages.size());
        if (page != null)
        {
            ArrayList<HashMap<String, Object>> list = getList(pageindex);
            if (list == null)
                list = getEmptyList(pageindex);
            if (list.size() == 0 && empty_hide)
                return;
            page.bindData(pageindex, list, empty_hide);
        }
    }

    /**
     * Looks up a slot by its current page_index, not by its place in the list; returns null only
     * when no slot holds that value.
     */
    private SingerItems getFragment(int fragmentIndex)
    {
        for (int i = 0; i < pages.size(); i++)
            if (pages.get(i).page_index == fragmentIndex)
                return pages.get(i);
        return null;
    }

    /**
     * Fetches block pindex as query page pindex + 1. loadingindex remains set after the reply, so
     * asking again for the same block is skipped until another block is asked for or loadingindex
     * is reset.
     */
    private void loadList(final int pindex)
    {
        LogUnit.i("Loading page", String.valueOf(pindex));

        if (loadingindex == pindex)
            return;

        loadingindex = pindex;

        if (clear_run != null)
        {
            clickHandler.removeCallbacks(clear_run);
            clear_run = null;
        }
        dataHandler = new DataHandler()
        {
            public void onCallback(final JsonResult result)
            {
                try
                {
                    // The shown block is found again when the reply comes, because the user may
                    // have moved pages since the request.
                    int nowIndex = pageindex * pagesize / data_pagesize;
                    int count = 0;
                    if (result.data != null)
                    {
                        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) result.data;
                        count = list.size();
                        datacache.put(pindex, list);

                        // Only the blocks exactly two away from the shown block are dropped;
                        // blocks further away are not removed here.
                        datacache.remove(nowIndex - 2);
                        datacache.remove(nowIndex + 2);

                        UIUnit.setDataStatusBar(data_status_bar, data_status_over, 0);
                        if (timeoutRun != null)
                        {
                            clickHandler.removeCallbacks(timeoutRun);
                            timeoutRun = null;
                        }
                        // Only a reply for the block on screen shows the grid, rebinds the page
                        // and loads its images 100 ms later; a prefetched block just stays in the
                        // cache.
                        if (pindex == nowIndex)
                        {
                            pagebox.setVisibility(View.VISIBLE);

                            resetAdpterPage(-1);
                            clickHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    syncLoadImgs(pageindex);
                                }
                            }, 100);
                        }
                    }

                    LogUnit.i("page", String.format("load:%d,now:%d,length:%d", pindex, nowIndex, count));
                } catch (Exception e)
                {
                    LogUnit.printStackTrace(e);
                }
            }
        };

        KtvData.QuerySinger(pindex + 1, data_pagesize, sex, sort, kwd, kwdtype, dataHandler);
    }

    /**
     * Cuts one page out of its cached block, or returns null when the page is out of range or its
     * block is not cached. Example: page 7 with pagesize 12 and blocks of 60 is block 1, items 24
     * to 35. A short last block gives a shorter page.
     */
    public ArrayList<HashMap<String, Object>> getList(int index)
    {
        if ((index >= 0) && (index <= pagecount))
        {
            int cacheindex = pagesize * index / data_pagesize;
            ArrayList<HashMap<String, Object>> cache = datacache.get(cacheindex);
            if (cache != null)
            {
                int icIndex = pagesize * index - cacheindex * data_pagesize;
                int ilenth = icIndex + pagesize;
                if (ilenth > cache.size())
                    ilenth = cache.size();
                ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
                for (int i = icIndex; i < ilenth; i++)
                    result.add(cache.get(i));
                return result;
            }
        }
        return null;
    }

    private ArrayList<HashMap<String, Object>> getEmptyList(int index)
    {
        return new ArrayList<HashMap<String, Object>>();
    }

    private int _imgW = 0, _imgH = 0;


    /**
     * Runs the image query on a new thread. Each loaded drawable is posted to clickHandler and set
     * on the image view in the page's slot whose tag is the image URL; errors on the worker thread
     * are dropped.
     */
    private void syncLoadImgs(final int pindex)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    ImagesLoader.ImageCallback imgCallback = new ImagesLoader.ImageCallback()
                    {
                        @Override
                        public void imageLoaded(final Drawable imageDrawable, final String imageUrl, int sort)
                        {
                            if (imageDrawable != null)
                                clickHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // The slot is looked up by the page the images were
                                            // requested for, so images go to that page's views.
                                            int slot = pindex % pages.size();
                                            RelativeLayout page = getFragment(slot).page;
                                            if (page != null)
                                            {
                                                ImageView imgView = (ImageView) page.findViewWithTag(imageUrl);
                                                if (imgView != null)
                                                {
                                                    // The tag gets an "@" prefix so the same view is not
                                                    // matched by its URL again.
                                                    imgView.setTag("@" + imageUrl);
                                                    imgView.setImageDrawable(imageDrawable);
                                                }
                                            }
                                        } catch (Exception e)
                                        {
                                            LogUnit.printStackTrace(e);
                                        }
                                    }
                                });
                        }
                    };

                    clearTimeoutCaches();
                    loadPageImgs(pindex, imgCallback);
                } catch (Exception e)
                {
                }
            }
        }.start();
    }

    /**
     * Reads the cell image size only once, from the slot holding page 0. Until layout gives a
     * nonzero size, both values stay 0 and the next call tries again.
     */
    private void checkImageSize()
    {
        if (_imgW > 0 || _imgH > 0) return;

        RelativeLayout page = getFragment(0).page;
        if (page != null)
        {
            final ImageView img = (ImageView) page.findViewById(R.id.area_img);

            if (img != null)
            {
                _imgW = img.getWidth();
                _imgH = img.getHeight();
                LogUnit.i("checkImageSize", String.format("w:%d,h:%d", _imgW, _imgH));
            }
        }
    }

    /**
     * Collects the "imgsrc" URL of each singer on page pindex, with negative pages read as 0, and
     * requests them at the measured cell size, or 150 by 150 when no size is known. Nothing is
     * requested when the page has no cached data.
     */
    private void loadPageImgs(int pindex, ImagesLoader.ImageCallback callback)
    {
        try
        {
            ArrayList<String> caches = new ArrayList<String>();
            pindex = pindex >= 0 ? pindex : 0;
            for (int j = pindex; j < (pindex + 1); j++)
            {
                ArrayList<HashMap<String, Object>> currList = getList(j);
                if (currList != null)
                {
                    for (HashMap<String, Object> song : currList)
                    {
                        Object url = song.get("imgsrc");
                        if (url != null)
                            caches.add(url.toString());
                    }
                }
            }

            if (caches.size() > 0)
            {
                checkImageSize();
                imgLoader.loadCaches(caches, callback, _imgW > 0 ? _imgW : 150, _imgH > 0 ? _imgH : 150);
            }
        } catch (Exception e)
        {
            LogUnit.printStackTrace(e);
        }
    }

    public void clearTimeoutCaches()
    {

    }

    /**
     * In grid mode both arrows are dimmed unless there are at least two pages, and the label shows
     * current/total. Example: with no results, pageindex 0 and pagecount 0 give min(1, 0), so the
     * label reads "0/0".
     */
    public void setButtonStat()
    {
        if (ListType == 1)
            list_songViewAdapter.setButtonStat();
        else
        {
        /*设置左右按钮的状态*/
            View btnNext = page.findViewWithTag("page_next_btn");
            View btnPrev = page.findViewWithTag("page_prev_btn");

            btnNext.setAlpha((pagecount > 1 && btnNext.isEnabled()) ? 1.0f : 0.3f);
            btnPrev.setAlpha((pagecount > 1 && btnPrev.isEnabled()) ? 1.0f : 0.3f);
            ((TextView) page.findViewWithTag("page_index_txt")).setText(Math.min(pageindex + 1, pagecount) + "/" + pagecount);
        }
    }

    /**
     * Clears the image loader's cache and the block cache, then destroys the SongList; errors are
     * ignored.
     */
    public void Destroy()
    {
        try
        {
            imgLoader.clearTimeoutCaches(null);
            datacache.clear();
            list_songViewAdapter.Destroy();
        } catch (Exception e)
        {
        }
    }
}
