/*
 * Binds pages of song data to a fixed set of row layouts inside one container and turns row clicks
 * and swipes into Handler messages. The constructor wraps each RelativeLayout child in a
 * ViewHolder through bindEvents, which registers the row and its play and add buttons as focus
 * views on the page found by pageId. bindData later fills those rows and keeps the list for the
 * click listeners. Messages go to clickHandler: what 1 plays a song, 2 adds it to the selection, 3
 * removes it, 11 and 12 end a swipe and 13 reports a drag offset. The field tx is shared between
 * gesture handling and the click listeners, so a finished swipe cancels the click that follows it.
 */
package com.brimevo.ui.plugs;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevo.base.comm.PageActionView;
import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.LogUnit;
import com.brimevo.core.KtvConfig;
import com.brimevo.model.SongInfo;
import com.brimevo.ui.ImagesLoader;
import com.brimevo.ui.ScreenUtil;
import com.brimevo.wektv.R;

import java.util.ArrayList;

/**
 * 功能：歌曲列表数据绑定
 */

public class SongItems {

    public RelativeLayout.LayoutParams layoutParams;
    /**
     * Sent as arg2 of drag messages so the receiver knows which list moved.
     */
    public int page_index;//当前控件存放的位置
    /**
     * Set by bindData and sent as arg1 of play, add and remove messages; it also offsets the row
     * numbers.
     */
    public int position;//当前页面现实数据的页数
    /**
     * Raw x at touch down; the value -1 marks a finished swipe, and the next play or add click
     * resets it to 0 and returns without acting.
     */
    private int tx=0;//用于判断 面板滑动所用
    private int ty=0;
    private boolean isPlayPage=false;// 是否在播放页面
    public int x;
    public SupperPageView mpage=null;//保存topviews 用于加入视图
    public RelativeLayout page;
    private ImagesLoader imgLoader;
    private Handler clickHandler;
    /**
     * One holder per RelativeLayout child, in child order; holder i has its buttons tagged with i,
     * which indexes listData.
     */
    public ArrayList<ViewHolder> items;
    /**
     * Null until bindData runs, so an earlier click throws inside its listener and is only logged.
     */
    private ArrayList<SongInfo> listData;

    /**
     * With pageId -1, mpage stays null, so each bindEvents call stops at the first focus-view
     * registration and returns a holder with only its looked-up views. With fv null, items stays
     * null.
     */
    public SongItems(int index,int pageId,RelativeLayout fv,ImagesLoader imgLoader,Handler clickHandler)
    {
        page_index=index;
        if(pageId>-1)
            mpage= UIConfigs.mainView.getPageById(pageId).page;
        if(pageId== SupperPageView.CommPages.Play.ordinal())
            isPlayPage=true;
        this.imgLoader=imgLoader;
        this.clickHandler=clickHandler;
        if(null!=fv) {
            page = fv;
            layoutParams=(RelativeLayout.LayoutParams) page.getLayoutParams();
            int len = page.getChildCount();
            items = new ArrayList<ViewHolder>();
            // Counts only RelativeLayout children, so other child types do not shift the row
            // index; children [TextView, row, row] give indices 0 and 1.
            int index_num = 0;
            for (int i = 0; i < len; i++) {
                if (page.getChildAt(i) instanceof RelativeLayout) {
                    ViewHolder holder = bindEvents(index_num, (RelativeLayout) page.getChildAt(i));
                    items.add(holder);
                    index_num++;
                }
            }
        }
    }

    // 处理左右滑动手势
    private void onItemTouch(View view, MotionEvent motionEvent) {
        try {
            int action = motionEvent.getAction();
            int offset_x = 0;
            // Each move reports the distance from the down point: down at x 100 and now at 160
            // gives arg1 60.
            if (action == MotionEvent.ACTION_MOVE) {
                offset_x = (int) (motionEvent.getRawX()) - tx;
                Message msg = new Message();
                msg.what = 13;
                msg.arg1 = offset_x;
                msg.arg2 = page_index;//列表索引
                clickHandler.sendMessage(msg);
            } else if (action == MotionEvent.ACTION_DOWN) {
                tx = (int) motionEvent.getRawX();
                ty = (int) motionEvent.getRawY();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                offset_x = (int) (motionEvent.getRawX()) - tx;
                // Releases within 8 px fall through to the click listeners as taps. Longer ones
                // set tx to -1 and send 12 when the finger moved right (offset above 0) or 11 when
                // it moved left; 100 to 130 gives 30 and message 12.
                if (Math.abs(offset_x) > 8) {
                    tx = -1;
                    clickHandler.sendEmptyMessage(offset_x > 0 ? 12 : 11);
                }
            }
        } catch (Exception ex) {
            LogUnit.printStackTrace(ex);
        }
    }

    /**
     * Looks up the row's views, tags both buttons with the row index i and registers three focus
     * views on mpage: the whole row, the play button and the add button. If any step throws, setup
     * stops there and the partly filled holder is still returned.
     */
    private ViewHolder bindEvents(final int i, RelativeLayout item) {
        ViewHolder holder = new ViewHolder();
        try {
            holder.item = item;
            holder.sort = (TextView) item.findViewById(R.id.song_sort);
            holder.name = (TextView) item.findViewById(R.id.song_name);
            holder.singer = (TextView) item.findViewById(R.id.singer_name);
            holder.flags = new ArrayList<>();
            holder.flags.add((TextView) item.findViewById(R.id.song_flag1));
            holder.flags.add((TextView) item.findViewById(R.id.song_flag2));
            holder.flags.add((TextView) item.findViewById(R.id.song_flag3));
            holder.flags.add((TextView) item.findViewById(R.id.song_flag4));
            holder.addbtn = item.findViewById(R.id.song_add_btn);
            holder.itembtn = item.findViewById(R.id.song_item_btn);
            holder.playbtn = item.findViewById(R.id.song_play_btn);
            holder.playbtn.setTag(i);

            //歌单背景选中
            PageActionView fv=mpage.addFocusView(holder.item, 0, 0,1.0f, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // On the play page a row click acts as the add button, elsewhere as the
                        // play button, by performing that child's click.
                        if(isPlayPage){
                            View addbtn=view.findViewById(R.id.song_add_btn);
                            addbtn.performClick();
                        }else{
                            View playbtn=view.findViewById(R.id.song_play_btn);
                            playbtn.performClick();
                        }
                    } catch (Exception ex) {
                        LogUnit.printStackTrace(ex);
                    }
                }
            });
            fv.flag=100;
            int c=Color.parseColor("#d94b3c");
            fv.setLight(c,20,0);
            fv.setStroke(c,3, ScreenUtil.dp2px(6.0f,item.getContext()));

            //点击播放按钮
            fv=mpage.addFocusViewByBgColor(holder.playbtn, c, 0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(tx==-1) {// 防止触发手势滑动
                            tx=0;
                            return;
                        }

                        int index = (int) view.getTag();
                        // The tag is the row index, so this relies on bindData having placed the
                        // song at the same index.
                        SongInfo song = listData.get(index);
                        if (song != null && clickHandler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1=position;
                            msg.obj = song;
                            clickHandler.sendMessage(msg);
                        }

                    } catch (Exception ex) {
                        LogUnit.printStackTrace(ex);
                    }
                }
            });
            if(!isPlayPage) {
                //播放按钮放在收藏按钮左侧
                RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) fv.view.getLayoutParams();
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.song_collect_btn);
                fv.view.setLayoutParams(layoutParams);
            }
            fv.setLight(c,20,0);
            fv.setStroke(c,0,6.0f);

            //点击添加按钮
            holder.addbtn.setTag(i);
            fv=mpage.addFocusViewByBgColor(holder.addbtn, c, 0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(tx==-1) {// 防止触发手势滑动
                            tx=0;
                            return;
                        }
                        int index = (int) view.getTag();
                        SongInfo song = listData.get(index);
                        if (song != null) {
                            String xsid = song.SongId;
                            boolean isSelected = false;
                            // A song counts as selected only if a selection entry with the same
                            // SongId is not the playing one (isPlaying other than 1); a song
                            // present only as the playing entry is treated as unselected and gets
                            // added.
                            for (SongInfo s : KtvConfig.selecteds) {
                                if (s.isPlaying != 1 && s.SongId.equals(xsid)) {
                                    isSelected = true;
                                    break;
                                }
                            }
                            final int what = isSelected ? 3: 2;//remove:add
                            // The 50-song limit applies only to adding; a removal always proceeds.
                            // The alert string is formatted with 50 as its argument.
                            if(what==2 && KtvConfig.selected_count>=50){
                                String alert_text = view.getResources().getString(R.string.add_max_limit_fail);
                                UIConfigs.dialog.showmsg(String.format(alert_text,50));
                                return;
                            }
                            RelativeLayout item=(RelativeLayout)view.getParent();
                            // The row background switches at once, before the receiver handles the
                            // message: selected after an add, plain after a remove.
                            item.setBackgroundResource(getItemBackRes(what!=3));
                            if(clickHandler!=null){
                                Message msg=new Message();
                                msg.what=what;
                                msg.arg1=position;
                                msg.obj=song;
                                clickHandler.sendMessage(msg);
                            }
                        }
                    } catch (Exception ex) {
                        LogUnit.printStackTrace(ex);
                    }
                }
            });
            // The add button is shown only on the play page, where a row click reaches it.
            if(!isPlayPage) {
                fv.view.setVisibility(View.GONE);
            }
            fv.setLight(c,20,0);
            fv.setStroke(c,0,6.0f);
        } catch (Exception ex) {
            LogUnit.printStackTrace(ex);
        }
        return holder;
    }

    public ArrayList<SongInfo> getData(){
        return listData;
    }
    /**
     * The parameter shadows the field and is stored as position. The previous list is cleared
     * before it is replaced, so callers must not keep using it; the same list passed again is kept.
     */
    public void bindData(int page_index, ArrayList<SongInfo> data,boolean hasDownload) {
        position = page_index;
        if (listData != null && listData != data) {
            listData.clear();
        }
        listData = data;
        int show_size = items.size();
        int data_size = data.size();

        for (int i = 0; i < show_size; i++) {
            try{
                ViewHolder holder = items.get(i);
                if (i < data_size) {
                    SongInfo song = data.get(i);
                    String songid = song.SongId;
                    // Row numbers continue across pages: with 7 rows and position 2 the first row
                    // shows 15.
                    holder.sort.setText(String.valueOf((i + 1 + position * show_size)));
                    holder.name.setText(song.Name);
                    holder.singer.setText(song.Actor);

                    String tagstr=song.Tags!=null?song.Tags.toString():"";
                    // Padding with commas does not guarantee four entries, because split drops
                    // trailing empty strings: "hot,new" gives two tags and an empty Tags string
                    // gives none, hence the length check. Tags longer than three characters are
                    // cut to three.
                    String[] tags=(tagstr+",,,,").split(",");
                    for (int j=0;j<holder.flags.size();j++){
                        if(tags.length>j && ! tags[j].isEmpty()){
                            holder.flags.get(j).setVisibility(View.VISIBLE);
                            holder.flags.get(j).setText(tags[j].length()>3?tags[j].substring(0,3):tags[j]);
                        }else{
                            holder.flags.get(j).setVisibility(View.GONE);
                        }
                    }
                    // Same selection rule as the add button, so the background matches what the
                    // next add click will do.
                    boolean isSelected = false;
                    for(SongInfo s: KtvConfig.selecteds){
                        if(s.isPlaying!=1 && s.SongId.equals(songid)) {
                            isSelected = true;
                            break;
                        }
                    }

                    holder.item.setBackgroundResource(getItemBackRes(isSelected));
                    holder.item.setVisibility(View.VISIBLE);
                } else {
                    // Rows beyond the data are hidden; data beyond the rows is kept but not shown.
                    holder.item.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                LogUnit.printStackTrace(ex);
            }
        }
    }

    private int getItemBackRes(boolean selected){
        return selected ? R.drawable.list_item_stroke_corners_selected : R.drawable.list_item_stroke_corners;
    }

    private class ViewHolder {
        private RelativeLayout item;
        private TextView sort;
        private TextView name;
        private TextView singer;
        private ArrayList<TextView> flags;
        private View playbtn;
        private View itembtn;
        private View addbtn;
    }
}
