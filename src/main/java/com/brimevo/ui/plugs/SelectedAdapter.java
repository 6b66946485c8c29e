/*
 * Pages the songs in KtvConfig.selecteds through three reusable page layouts in a horizontal box,
 * showing one page at a time with a "current/total" counter. Search, or a keyword or sort change,
 * recomputes the counts from the selected list and returns to page 0 through resetAdpter. setPage
 * rotates each AlreadyFragment's slot number, moves the three layouts by left margin and binds the
 * songs for the new page, then binds the following page after a delay. Row buttons and swipe
 * gestures in AlreadyFragment post codes to the shared clickHandler, which sends KtvMsg commands
 * to the controller or turns pages. The locking field stops page turns from overlapping until the
 * delayed bind has run.
 */
package com.brimevo.ui.plugs;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevo.base.comm.PageActionView;
import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.DataHandler;
import com.brimevo.comm.LogUnit;
import com.brimevo.core.KtvConfig;
import com.brimevo.model.JsonResult;
import com.brimevo.model.KtvMsg;
import com.brimevo.model.SongInfo;
import com.brimevo.ui.ImagesLoader;
import com.brimevo.ui.ScreenUtil;
import com.brimevo.wektv.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedAdapter {
    /**
     * pagecount is the number of pages of pagesize songs, allcount is the size of the selected
     * list at the last Search, and pageindex is the zero-based page on screen.
     */
    public int pagecount=0,allcount=0,pageindex = 0;
    /**
     * pagesize is overwritten in the constructor and again in BandPage; data_pagesize stays at
     * five pages' worth, and data_pagecount counts pages of that size.
     */
    public int pagesize = 10,data_pagesize=30,data_pagecount=0;
    public String sort="hot",kwd="",kwdtype="qindex";
    /**
     * When true, the next Search creates no data handler and then clears the flag.
     */
    public boolean ispreload=false;
    private Handler pageHandler,clickHandler;
    private View page;
    private RelativeLayout pagebox;
    /**
     * locking is 1 while a page turn waits for its delayed bind, and setPage refuses any turn
     * during that time.
     */
    private int page_id = -1,locking=0;

    DataHandler dataHandler;
    private int loadingindex=-1;
    private Runnable timeoutRun=null;
    private Runnable clear_run=null,load_run=null;

    private ArrayList<AlreadyFragment> pages;
    /**
     * page_width plus page_span is the distance between neighbouring page layouts; only the layout
     * at left margin 0 is shown.
     */
    private int page_width = 500,page_span=0;
    public SelectedAdapter(int page_id,View page,Handler pageHandler) {
        this.page_id = page_id;
        this.page=page ;
        pagesize=7;
        data_pagesize=pagesize*5;
        this.pageHandler=pageHandler;
        pagebox = (RelativeLayout) page.findViewById(R.id.already_list_box);
        pages = new ArrayList<AlreadyFragment>();
        // The box has zero width before its first layout pass, so the fallback uses 60 percent of
        // the screen width, e.g. 1152 px on a 1920 px screen.
        page_width=pagebox.getWidth();
        if(page_width==0)page_width =ScreenUtil.getScreenWidthPix(page.getContext())*60/100;
        BandPage();
    }

    /**
     * Creates the message handler shared by all three fragments, then wraps the three page
     * layouts; pagesize is taken from the number of ViewGroup children in the first layout, so the
     * layout XML decides the rows per page.
     */
    private void BandPage(){
        clickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    msg.getData();
                    switch (msg.what) {
                        case 1:
                            // Starts playback with a KtvMsg of code 8 carrying the song, then
                            // switches to the Play page unless that page already has focus.
                            KtvConfig.controler.Send(new KtvMsg(8,(SongInfo)msg.obj),null);
                            if(UIConfigs.mainView.focus_page_id!=SupperPageView.CommPages.Play.ordinal())
                                UIConfigs.mainView.OpenPage(SupperPageView.CommPages.Play, null);
                            break;
                        case 2:
                            // Codes 2 and 4 come from a row's add and collect buttons and are
                            // forwarded as KtvMsg codes 7 and 9.
                            KtvConfig.controler.Send(new KtvMsg(7,(SongInfo)msg.obj),null);
                            break;
                        case 4:
                            KtvConfig.controler.Send(new KtvMsg(9,(SongInfo)msg.obj),null);
                            break;
                        // Codes 11 and 12 come from a swipe; setPage wraps past the last or the
                        // first page.
                        case 11:
                            SelectedAdapter.this.setPage(SelectedAdapter.this.pageindex + 1);
                            break;
                        case 12:
                            SelectedAdapter.this.setPage(SelectedAdapter.this.pageindex - 1);
                            break;
                        // Live drag: each layout is drawn at its resting x plus the finger offset
                        // carried in arg1.
                        case 13:
                            int dtx=msg.arg1,size=SelectedAdapter.this.pages.size();
                            for(int i=0;i<size;i++){
                                AlreadyFragment fragment=SelectedAdapter.this.pages.get(i);
                                fragment.layoutParams.leftMargin=fragment.x+dtx;
                                fragment.page.setLayoutParams(fragment.layoutParams);
                            }
                            break;
                    }
                } catch (Exception e) {
                    LogUnit.printStackTrace(e);
                }
            }
        };
        // Converts the gap from dp to pixels; with the initial value 0 it stays 0.
        page_span= ScreenUtil.dp2px(page_span,page.getContext());
        RelativeLayout page_0,page_1,page_2;
        page_0 = (RelativeLayout) pagebox.findViewById(R.id.already_list_page_0);
        int cnt=0;
        for(int i=0;i<page_0.getChildCount();i++){
            if((page_0.getChildAt(i) instanceof ViewGroup))cnt++;
        }
        // Example: a layout with 8 row groups gives pagesize 8 and data_pagesize 40; a layout with
        // no groups keeps 7 and 35.
        if(cnt>0 && cnt!=pagesize){
            pagesize=cnt;
            data_pagesize=pagesize*5;
        }
        AlreadyFragment pg ;
        // The three fragments start in slots 0, 1 and 2 and share clickHandler, so row and swipe
        // messages from any of them reach the handler above.
        pg = new AlreadyFragment(0, page_id, page_0,null, clickHandler);
        pages.add(pg);

        page_1 = (RelativeLayout) pagebox.findViewById(R.id.already_list_page_1);
        pg = new AlreadyFragment(1,page_id, page_1,null, clickHandler);
        pages.add(pg);

        page_2 = (RelativeLayout) pagebox.findViewById(R.id.already_list_page_2);
        pg = new AlreadyFragment(2, page_id,page_2,null, clickHandler);
        pages.add(pg);
    }

    /**
     * Returns the first child of the layout whose slot equals the current page modulo the number
     * of fragments.
     */
    public View getListFirstItem(){
        RelativeLayout crt_page=getFragment(this.pageindex%pages.size()).page;
        if(crt_page!=null){
            return crt_page.getChildAt(0);
        }
        return null;
    }

    public boolean setPage(int nextindex) {
        return setPage(nextindex, false);
    }

    /**
     * turn_r is decided before wrapping, so a wrap from the last page to 0 still rotates forward.
     * Returns false when a turn is locked or there are no pages, and true otherwise, even if the
     * body threw.
     */
    public boolean setPage(int index, boolean istouched) {
        boolean turn_r;
        int cnt;
        int r = 0;
        turn_r = index >= this.pageindex;
        // Out-of-range indexes wrap: with 3 pages, index 3 becomes 0 and -1 becomes 2. With 0
        // pages every index stays invalid, and the check below returns false.
        if (index >= this.pagecount) index = 0;
        if (index < 0) index = this.pagecount - 1;

        if (locking!=0 || index <= -1 || index >= this.pagecount)return false;
        try {
            // Cleared only by the delayed load_run, by the catch below, or by Search.
            locking=1;
            cnt = this.pages.size();
            r = index % cnt;
            // Each fragment's slot moves down by one on a forward turn and up by one on a backward
            // turn, wrapping within 0..cnt-1. Its offset is then its slot minus r, except in two
            // wrap cases: slot cnt-1 goes left of r 0, and slot 0 goes right of r cnt-1.
            for (int i = 0,next,index_l,index_r,page_i; i < cnt; i++) {
                next=this.pages.get(i).page_index + (turn_r ? -1 : 1);
                if (next < 0) {
                    next = cnt - 1;
                } else if (next >= cnt)next = 0;
                AlreadyFragment daf= this.pages.get(i);
                daf.page_index=next;
                page_i=next;
                index_r = r;
                if (index_r == 0 && page_i + 1 == cnt) {
                    index_l = -1;
                } else if (page_i == 0 && index_r == cnt - 1) index_l = 1;
                else index_l = page_i - index_r;
                // Example: going forward from page 0 to page 1 turns slots 0,1,2 into 2,0,1 with r
                // 1, so the offsets are 1, -1 and 0. The third layout is shown and receives page
                // 1.
                daf.x = index_l * (this.page_width + this.page_span);
                daf.layoutParams.leftMargin = daf.x;
                daf.page.setVisibility((daf.x != 0) ? View.GONE : View.VISIBLE);
                LogUnit.i("songpage",String.format("%d:%d",i,daf.layoutParams.leftMargin));
                daf.page.setLayoutParams(daf.layoutParams);
            }
            this.pageindex = index;
            setFragment(index);
            // Any pending delayed bind is cancelled, so only the newest turn binds the following
            // page and unlocks.
            if(load_run!=null)clickHandler.removeCallbacks(load_run);
            load_run=new Runnable() {
                @Override
                public void run() {
                    setFragment(pageindex+1);
                    locking=0;
                }
            };
            // The page after the new one is bound 100 ms later into its slot, and locking is
            // released only then.
            clickHandler.postDelayed(load_run,100);
            setButtonStat();
        }catch (Exception e){
            locking=0;
            LogUnit.printStackTrace(e);
        }
        return true;
    }

    /**
     * Both setters store the value and rerun Search at once.
     */
    public void setKwd(String kwd,String kwdtype) {
        this.kwd=kwd;
        this.kwdtype=kwdtype;
        Search();
    }
    public void setSort(String sort) {
        this.sort=sort;
        Search();
    }

    /**
     * Hides the list and rebuilds it from KtvConfig.selecteds; before a new handler is made, the
     * old handler's stat is set to -1 and any pending clear_run is cancelled.
     */
    public void Search(){
        locking=0;
        pagebox.setVisibility(View.GONE);

        if(dataHandler!=null)dataHandler.stat=-1;
        if(clear_run!=null){
            clickHandler.removeCallbacks(clear_run);
            clear_run=null;
        }

        if(!ispreload){
            dataHandler=new DataHandler() {
                @Override
                public void onCallback(JsonResult result) {
                    // The count is read from the shared list, not from result, which is passed as
                    // null below.
                    allcount = KtvConfig.selecteds.size();
                    resetAdpter();
                    setButtonStat();
                }
            };
        }else dataHandler=null;
        this.ispreload=false;

        loadingindex=-1;
        // A preload has no handler, so nothing is shown until the next Search.
        if(dataHandler!=null)dataHandler.Callback(null);
    }
    /**
     * Rebinds the page at pageindex whatever argument is passed, and logs any exception.
     */
    public void resetAdpterPage(int currentpageindex){
        try{
            setFragment(this.pageindex);
        }catch (Exception e){
            LogUnit.printStackTrace(e);
        }
    }

    /**
     * Returns to page 0 and recomputes the counts, rounding up: 15 songs at 7 per page give 3
     * pages, and at 35 per data page give 1 data page.
     */
    private void resetAdpter(){
        this.pageindex=0;
        this.pagecount=this.allcount/this.pagesize+(this.allcount%this.pagesize>0?1:0);
        this.data_pagecount=this.allcount/this.data_pagesize+(this.allcount%this.data_pagesize>0?1:0);
        pagebox.setVisibility(this.allcount>0?View.VISIBLE:View.GONE);

        // Each layout goes back to slot i at offset i*(width+span) and takes page_width, so only
        // slot 0 is visible.
        for(int i=0;i<this.pages.size();i++){
            AlreadyFragment daf= this.pages.get(i);
            daf.page_index=i;
            daf.x = i * (this.page_width + this.page_span);
            daf.layoutParams.leftMargin = daf.x;
            daf.layoutParams.width=this.page_width;
            daf.page.setLayoutParams(daf.layoutParams);
            daf.page.setVisibility((daf.x != 0) ? View.GONE : View.VISIBLE);
        }

        // Page 0 is bound now and page 1 is bound 400 ms later; setFragment skips page 1 when it
        // has no songs.
        if(this.allcount>0){
            setFragment(0);
            if(load_run!=null)clickHandler.removeCallbacks(load_run);
            load_run=new Runnable() {
                @Override
                public void run() {
                    setFragment(1);
                }
            };
            clickHandler.postDelayed(load_run,400);
        }

    }

    public void clearShowAdpter(){
        pagebox.setVisibility(View.VISIBLE);
    }

    public void hideAdpter(){
        pagebox.setVisibility(View.GONE);
    }

    /**
     * Binds page i into the fragment whose slot equals i modulo three. A page other than the
     * current one is skipped when it has no songs, while the current page is bound even when
     * empty, which hides all its rows.
     */
    private void  setFragment(int i){
        AlreadyFragment page=getFragment(i%pages.size());
        if(page!=null){
            ArrayList<SongInfo> listdata =getList(i);
            if(listdata==null)listdata =getEmptyList(i);
            boolean animated=false;
            if(pageindex!=i)animated=true;
            if(listdata.size()==0 && animated)return ;
            page.bindData(i,listdata, animated);
        }
    }

    /**
     * Searches by slot number, not by list position, and returns null when no fragment holds that
     * slot.
     */
    private AlreadyFragment getFragment(int page_index){
        for(int i=0;i<this.pages.size();i++){
            if(this.pages.get(i).page_index==page_index)
                return this.pages.get(i);
        }
        return null;
    }

    /**
     * Returns a copy of the songs on page page_index, or null when the index is negative, above
     * pagecount, or starts past the end. Example: with 15 songs and pagesize 7, page 2 spans 14 to
     * 15, one song; page 3 gives s 21 and null.
     */
    public ArrayList<SongInfo> getList(int page_index){
        ArrayList<SongInfo> ret=null;
        if(page_index<0 || page_index>this.pagecount)return ret;

        List<SongInfo> objects=null;
        int s = page_index * pagesize, total = KtvConfig.selecteds.size();
        if (s < total) {
            objects = KtvConfig.selecteds.subList(s, total > (s + pagesize) ? (s + pagesize) : total);
        }
        if(objects!=null) {
            ret=new ArrayList<SongInfo>();
            for (int i = 0; i < objects.size(); i++) {
                ret.add(objects.get(i));
            }
        }
        return ret;
    }
    private ArrayList<SongInfo> getEmptyList(int page_index){
        return new ArrayList<SongInfo>();
    }

    View next=null,prev=null;
    TextView page_index_txt=null;
    /**
     * The three controls are looked up by tag on the first call only and reused afterwards.
     */
    public void setButtonStat(){
        if(next==null){
            next=page.findViewWithTag("page_next_btn");
            prev=page.findViewWithTag("page_prev_btn");
            page_index_txt=(TextView) page.findViewWithTag("page_index_txt");
        }
        // Each button is dimmed to 0.3 alpha when there is at most one page or the view is
        // disabled.
        next.setAlpha(pagecount>1 && next.isEnabled()?1f:.3f);
        prev.setAlpha(pagecount>1 && prev.isEnabled()?1f:.3f);
        // min keeps the counter in range, e.g. "0/0" when there are no songs.
        page_index_txt.setText(Math.min(pageindex+1,pagecount)+"/"+pagecount);
    }

    public void Destroy() {

    }

    /**
     * Wraps one page layout: its slot number, its resting left margin x, and one ViewHolder per
     * RelativeLayout row.
     */
    public class AlreadyFragment{

        /**
         * tx holds the raw x of the last touch-down; -1 marks that a swipe has just turned the
         * page, so the next button click is swallowed.
         */
        private int tx=0,ty = 0;
        public int page_index,x;
        private ArrayList<SongInfo> listData;
        /**
         * position is the page number last bound; it is sent as arg1 with row messages and used
         * for row numbering.
         */
        public int position;
        private ImagesLoader imgLoader ;
        private Handler clickHandler;
        public SupperPageView mpage=null;
        public RelativeLayout.LayoutParams layoutParams;
        public RelativeLayout page;
        public ArrayList<ViewHolder>items;

        /**
         * layoutParams is the layout's own params object, which setPage and resetAdpter change and
         * reapply. Rows are counted only among RelativeLayout children, so j matches the list
         * index used in bindData.
         */
        public AlreadyFragment(int pageindex,int page_id, RelativeLayout page, ImagesLoader imgLoader, Handler clickHandler) {
            this.page_index=pageindex;
            // mpage is the page view registered under page_id, and it hosts the focus targets
            // added in bindEvents.
            if(page_id>-1)mpage=UIConfigs.mainView.getPageById(page_id).page;
            this.imgLoader = imgLoader;
            this.clickHandler=clickHandler;
            if(page!=null) {
                this.page = page;
                this.layoutParams= (RelativeLayout.LayoutParams) page.getLayoutParams();
                int k = this.page.getChildCount(),j;
                this.items=new ArrayList<ViewHolder>();
                for (int i =j= 0; i < k; i++) {
                    if(!(page.getChildAt(i) instanceof RelativeLayout))continue;
                    this.items.add(bindEvents(j, (RelativeLayout) page.getChildAt(i)));
                    j++;
                }
            }
        }

        /**
         * On move, the finger's offset from touch-down is posted as code 13 to drag the layouts.
         * On up or cancel, an offset over 8 px turns the page and sets tx to -1: down at 500 and
         * up at 420 gives -80, so code 11 goes to the next page, while a positive offset sends
         * code 12 for the previous page.
         */
        private void onItemTouch(View v,MotionEvent event){

            try {
                int nx ,action = event.getAction();
                if(action==MotionEvent.ACTION_MOVE){
                    nx=(int)event.getRawX()-tx;
                    Message msg=new Message();
                    msg.what=13;msg.arg1=nx;msg.arg2=page_index;
                    clickHandler.sendMessage(msg);
                }else if(action==MotionEvent.ACTION_DOWN){
                    tx=(int)event.getRawX();
                    ty=(int)event.getRawY();
                }else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    nx=(int)event.getRawX()-tx;
                    if(Math.abs(nx)>8){
                        tx=-1;
                        clickHandler.sendEmptyMessage(nx>0?12:11);
                    }

                }
            } catch (Exception e) {
                LogUnit.printStackTrace(e);
            }
        }

        private class ViewHolder {
            private RelativeLayout item;
            private TextView sort, name, singer;
            private View addbtn, itembtn, playbtn, collectbtn;
        }

        /**
         * Finds the row's text and button views, tags each button with the row index, and
         * registers the row and its buttons as focus targets in the highlight colour.
         */
        private ViewHolder bindEvents(int index,RelativeLayout item) {
            ViewHolder holder = new ViewHolder();
            try {
                holder.item = item;
                holder.sort = (TextView) holder.item.findViewById(R.id.song_sort);
                holder.name = (TextView) holder.item.findViewById(R.id.song_name);
                holder.singer = (TextView) holder.item.findViewById(R.id.singer_name);
                holder.addbtn = holder.item.findViewById(R.id.song_add_btn);
                holder.itembtn = holder.item.findViewById(R.id.song_item_btn);
                holder.playbtn = holder.item.findViewById(R.id.song_play_btn);
                holder.collectbtn = holder.item.findViewById(R.id.song_collect_btn);

                holder.playbtn.setTag(Integer.valueOf(index));
                // Activating the whole row clicks its add button, so the row behaves like add.
                PageActionView action=mpage.addFocusView(holder.item, 0, 0, 1f, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            View addbtn = (View)v.findViewById(R.id.song_add_btn);
                            addbtn.performClick();
                        } catch (Exception e) {
                            LogUnit.printStackTrace(e);
                        }
                    }
                });
                action.flag=100;
                int color = Color.parseColor("#d94b3c");
                action.setLight(color,20, 0);
                action.setStroke(color,3,ScreenUtil.dp2px(6f,item.getContext()));

                action=mpage.addFocusViewByBgColor(holder.playbtn,color, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // After a swipe the first click is ignored and tx is reset, so a
                            // release over a button does not also trigger it.
                            if(AlreadyFragment.this.tx==-1)
                            {
                                AlreadyFragment.this.tx=0;
                                return ;
                            }
                            // The tag gives the row index into listData; play posts code 1 with
                            // the song and the page number.
                            int i=(int)v.getTag();
                            SongInfo sconfig = AlreadyFragment.this.listData.get(i);
                            if (sconfig==null || AlreadyFragment.this.clickHandler == null) return;
                            Message msg =new Message();
                            msg.what = 1;
                            msg.arg1 = AlreadyFragment.this.position;
                            msg.obj = sconfig;
                            AlreadyFragment.this.clickHandler.sendMessage(msg);
                        } catch (Exception e) {
                            LogUnit.printStackTrace(e);
                        }
                    }
                });
                action.setLight(color, 20, 0);
                action.setStroke(color,0,6f);

                holder.addbtn.setTag(Integer.valueOf(index));
                action=mpage.addFocusViewByBgColor(holder.addbtn,color, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(AlreadyFragment.this.tx==-1)
                            {
                                AlreadyFragment.this.tx=0;
                                return ;
                            }
                            int i=(int)v.getTag();
                            // Same pattern as play; add posts code 2.
                            SongInfo sconfig = AlreadyFragment.this.listData.get(i);
                            if (sconfig==null || AlreadyFragment.this.clickHandler == null) return;
                            Message msg =new Message();
                            msg.what = 2;
                            msg.arg1 = AlreadyFragment.this.position;
                            msg.obj = sconfig;
                            AlreadyFragment.this.clickHandler.sendMessage(msg);
                        } catch (Exception e) {
                            LogUnit.printStackTrace(e);
                        }
                    }
                });
                action.setLight(color, 20, 0);
                action.setStroke(color,0,6f);

                holder.collectbtn.setTag(Integer.valueOf(index));
                action=mpage.addFocusViewByBgColor(holder.collectbtn, color,0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(AlreadyFragment.this.tx==-1)
                            {
                                AlreadyFragment.this.tx=0;
                                return ;
                            }
                            int i=(int)v.getTag();
                            // Same pattern again; collect posts code 4.
                            SongInfo sconfig = AlreadyFragment.this.listData.get(i);
                            if (sconfig==null || AlreadyFragment.this.clickHandler == null) return;
                            Message msg =new Message();
                            msg.what = 4;
                            msg.arg1 = AlreadyFragment.this.position;
                            msg.obj = sconfig;
                            AlreadyFragment.this.clickHandler.sendMessage(msg);
                        } catch (Exception e) {
                            LogUnit.printStackTrace(e);
                        }
                    }
                });
                action.setLight(color, 20, 0);
                action.setStroke(color,0,6f);

            } catch (Exception e) {
                LogUnit.printStackTrace(e);
            }
            return holder;
        }

        public ArrayList<SongInfo> getData() {
            return listData;
        }

        public void bindData(int clickPosition, ArrayList<SongInfo> list,boolean animated) {
            this.position=clickPosition;
            // The previous page list is cleared here, unless it is passed again, so every list
            // passed in must be owned by this fragment alone; getList always hands over a fresh copy.
            if(this.listData!=null && this.listData!=list)this.listData.clear();
            this.listData = list;
            // Rows past the end of the list are hidden, so the last page shows only its remaining
            // songs.
            int l=this.items.size(),k=list.size();
            for (int i = 0; i < l; i++) {
                try {
                    ViewHolder item=this.items.get(i);
                    if(i>=k){
                        item.item.setVisibility(View.GONE);
                    }else{
                        SongInfo sconfig = list.get(i);
                        String snkey = sconfig.SongId;
                        // Running number across pages: with 7 rows, row 0 of page 2 shows 0+1+2*7
                        // = 15.
                        item.sort.setText(String.valueOf(i + 1 + this.position * l));
                        item.name.setText(sconfig.Name);
                        item.singer.setText(sconfig.Actor);
                        // Each bind resets the row to the unselected background.
                        item.item.setBackgroundResource(getItemBackRes(false));
                        item.item.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    LogUnit.printStackTrace(e);
                }
            }

        }

        /**
         * true picks the selected-state drawable; bindData passes false.
         */
        private int getItemBackRes(boolean flag) {
            return flag ? R.drawable.list_item_stroke_corners_selected : R.drawable.list_item_stroke_corners;
        }
    }
}
