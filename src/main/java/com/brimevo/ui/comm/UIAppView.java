/*
 * Main app screen. It creates the player and the shared dialog, builds the page objects and opens
 * Home. It then reacts to socket messages from the controller. initPage queues one load per page
 * id on mHandler and then queues the opening of Home. loadPage maps a CommPages ordinal to its
 * layout view and page object and caches the pair in pages. Socket message 11 refreshes play
 * status, 15 updates the ordered-songs list through a 500 ms debounce, and 102 opens the admin
 * login page. page_status tracks the lifecycle: 1 after creation, 2 when started or resumed, 3
 * when paused.
 */
package com.brimevo.ui.comm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brimevo.base.comm.BaseUIHelper;
import com.brimevo.base.comm.PageCache;
import com.brimevo.base.comm.SupperAppView;
import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.DataHandler;
import com.brimevo.comm.LogUnit;
import com.brimevo.core.KtvConfig;
import com.brimevo.core.KtvData;
import com.brimevo.core.KtvPlayer;
import com.brimevo.model.JsonResult;
import com.brimevo.model.KtvMsg;
import com.brimevo.ui.ScreenUtil;
import com.brimevo.ui.pageview.AboutPageView;
import com.brimevo.ui.pageview.DialogPageView;
import com.brimevo.ui.pageview.HelpPageView;
import com.brimevo.ui.pageview.HomePageView;
import com.brimevo.ui.pageview.LockPageView;
import com.brimevo.ui.pageview.PlayPageView;
import com.brimevo.ui.pageview.SingerPageView;
import com.brimevo.ui.pageview.SongPageView;
import com.brimevo.wektv.R;

import java.util.List;

import org.json.JSONObject;

/**
 * APP 界面的主UI的基类
 */
public class UIAppView extends SupperAppView {
    /**
     * Last non-empty PlayingId seen in a type 11 message. Because it starts empty, the first
     * non-empty id counts as a change.
     */
    private String lastPlayingId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 marks the screen as created but not yet started. onStart and onResume set 2, and
        // onPause sets 3.
        page_status = 1;
    }


    @Override
    protected void initPage() {
        super.initPage();
        try {
            // The player is created before any page is loaded or opened.
            KtvConfig.player = new KtvPlayer(mContext);
            //初始化弹出框
            UIConfigs.dialog = (DialogPageView) addPage(SupperPageView.CommPages.Dialog, new DialogPageView(mainLayout)).page;
            //初始化各页面对象
            int[] pageIds = new int[]{SupperPageView.CommPages.Home.ordinal(), SupperPageView.CommPages.Lock.ordinal(), SupperPageView.CommPages.Song.ordinal(), SupperPageView.CommPages.Singer.ordinal()
                    , SupperPageView.CommPages.Song_Hot.ordinal(), SupperPageView.CommPages.Play.ordinal()
                    , SupperPageView.CommPages.Help.ordinal(), SupperPageView.CommPages.About.ordinal()};

            // Each page load is posted as its own message on mHandler, so the loads run one after
            // another on the handler's thread. Song_Hot reaches loadPage's default branch, which
            // returns null and caches nothing. Dialog is left out of the list because it was added
            // directly above.
            for (int pid : pageIds) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadPage(pid);
                    }
                });
            }
            // Queued after the page loads with a 50 ms delay, so on the same handler the loads run
            // first. It then opens Home with in_min_show, hides the loading indicator and sets
            // last_page_status to 1.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OpenPage(SupperPageView.CommPages.Home, null);
                    UIConfigs.dialog.showloading(false, null);
                    last_page_status = 1;
                }
            }, 50);

            // At any density other than 1.5, every TextView found under mainLayout has its size
            // replaced by ScreenUtil.px2sp of its current pixel size, applied as pixels.
            if (ScreenUtil.getDensity(mContext) != 1.5f) {
                List<View> views = BaseUIHelper.findTextViewInParent(mainLayout);
                LogUnit.i("textviews", String.valueOf(views.size()));
                for (View view : views) {
                    if (view instanceof TextView) {
                        TextView txt = (TextView) view;
                        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.px2sp(txt.getTextSize(), mContext));
                    } else if (view instanceof Button) {
                        Button txt = (Button) view;
                        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.px2sp(txt.getTextSize(), mContext));
                    }
                }
            }
        } catch (Exception e) {
            LogUnit.e("initPage", e);
        }

    }

    /**
     * Last non-null list data passed to updateAlready. A later call with null reuses it.
     */
    private String alreadyCache = null;
    /**
     * A single reused Runnable that refreshes the current page. Rescheduling it collapses bursts
     * of updates into one refresh.
     */
    private Runnable already_run;

    /**
     * 更新已点歌曲列表
     */
    private void updateAlready(String already, int songid) {
        try {
            if (already == null) {
                already = alreadyCache;
            } else {
                alreadyCache = already;
            }
            // Removing the pending run cancels any earlier scheduled refresh. For example, two
            // calls 100 ms apart give one refresh, 500 ms after the second call.
            if (already_run != null) {
                mHandler.removeCallbacks(already_run);
            } else {
                already_run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (UIConfigs.nowPage != null) {
                                UIConfigs.nowPage.updateCurrentPage();
                            }
                        } catch (Exception ex) {
                            LogUnit.printStackTrace(ex);
                        }
                    }
                };
            }
            // Stores the list together with songid. When the store reports back, the refresh is
            // pushed back to 500 ms after that callback.
            KtvData.setAlreadyData(alreadyCache, songid, new DataHandler() {
                @Override
                public void onCallback(JsonResult msg) {
                    try {
                        if (already_run != null) {
                            mHandler.removeCallbacks(already_run);
                            mHandler.postDelayed(already_run, 500);
                        }
                    } catch (Exception ex) {
                        LogUnit.printStackTrace(ex);
                    }
                }
            });
            // Also schedules the refresh now, so the page is updated even if the callback never
            // arrives.
            mHandler.postDelayed(already_run, 500);

        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }

    @Override
    protected void processSocketMsg(JSONObject jsonobj, Bundle message) {
        // A null message is ignored. Otherwise the base class handles it first and this switch
        // adds app-specific handling. A missing "type" throws inside the try, and the exception is
        // logged.
        if (jsonobj == null) return;
        try {
            super.processSocketMsg(jsonobj, message);
            int type = jsonobj.getInt("type");
            switch (type) {
                case 11:
                    String playi = "";
                    // KtvControl.setKtvStatus sends the status as JSON text under "data".
                    JSONObject status = new JSONObject(jsonobj.getString("data"));
                    if (status.has("PlayingId")) {
                        playi = status.getString("PlayingId");
                    }
                    // True only when a non-empty PlayingId differs from the last one seen here. For
                    // example, last "a" and incoming "b" give true, while an empty id gives
                    // false.
                    boolean ischange = (playi.isEmpty() || lastPlayingId.equals(playi)) == false;
                    if (ischange) lastPlayingId = playi;
                    // Stays true while the played data is refreshed. The posted runnable below
                    // clears it after the Play page has used ischange.
                    KtvConfig.isChangePlaying =  ischange;
                    // Once KtvData signals that the played list is updated, the playing song is
                    // checked against the ordered list. The Play page update is then posted to
                    // mHandler.
                    KtvData.updatePlayed(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            KtvData.checkPlayingToAlready();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getPageObject(SupperPageView.CommPages.Play).setAllStatus(ischange);
                                    KtvConfig.isChangePlaying = false;
                                }
                            });
                        }
                    });
                    return;
                case 15://点歌回调
                    // "data" carries the ordered-songs list and "count" carries the song id handed
                    // on to updateAlready.
                    String data = jsonobj.getString("data");
                    int songid=jsonobj.getInt("count");
                    updateAlready(data,songid);
                    break;
                case 102: //验证密码
                    // Type 1 in the bundle is passed to Home's "admin_login" extension page.
                    Bundle pageBundle = new Bundle();
                    pageBundle.putInt("type", 1);
                    getPageObject(SupperPageView.CommPages.Home).openExtPage("admin_login", pageBundle);
                    break;
            }
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The idle-touch counter is reset whenever the screen starts, pauses or resumes.
        noTouchTime = 0;
        page_status = 2;
    }

    @Override
    protected void onPause() {
        // The paused status is set before super.onPause runs, so code reached from the base class
        // already sees 3.
        page_status = 3;
        noTouchTime = 0;
        super.onPause();
    }


    @Override
    protected void onResume() {
        page_status = 2;
        noTouchTime = 0;
        super.onResume();
    }

    @Override
    public void restartActivity() {
        // Drops the cached area and song-type data before the base class restarts the activity.
        UIConfig.clearCache();
        super.restartActivity();
    }

    @Override
    public void setLocaleLanguage(String languageCode) {
        try {
            super.setLocaleLanguage(languageCode);
            //在设置完后，发送语言变更标识至控制端
            if (KtvConfig.controler != null) {
                KtvMsg msg = new KtvMsg(103, KtvConfig.language);
                KtvConfig.controler.Send(msg, null);
            }
        } catch (Exception ex) {
            LogUnit.printStackTrace(ex);
        }
    }

    @Override
    protected void ReStart() {
        super.ReStart();
        UIConfig.clearCache();
    }

    @Override
    public void OpenPage(SupperPageView.CommPages pageid, Bundle bundle) {
        // A null page id is ignored. Every page opens with the in_min_show animation.
        if (pageid != null) {
            OpenPageById(pageid.ordinal(), bundle, R.anim.in_min_show);
        }
    }

    @Override
    public PageCache loadPage(int pageId) {
        // A cached entry is reused only if it already has a view. Otherwise a fresh PageCache is
        // built for this id.
        PageCache dstpage = getPageById(pageId);
        boolean isload = dstpage != null && dstpage.view != null;
        if (!isload) {
            dstpage = new PageCache();
            dstpage.id = pageId;
        }
        if (isload == false) {
            View pagebb = null;
            SupperPageView pagecc = null;
            // The ordinal is checked against the enum size first. An out-of-range id skips the
            // switch and returns the fresh PageCache with no view, without adding it to pages.
            if (SupperPageView.CommPages.values().length > pageId) {
                SupperPageView.CommPages cpg = SupperPageView.CommPages.values()[pageId];
                switch (cpg) {
                    case Home:
                        // Home and Lock are looked up through the activity, and the other pages
                        // inside mainLayout.
                        pagebb = findViewById(R.id.home_page);
                        pagecc = new HomePageView(pagebb);
                        break;
                    case Lock:
                        pagebb =findViewById(R.id.lock_box);
                        pagecc = new LockPageView(pagebb);
                        break;
                    case Song:
                        pagebb = mainLayout.findViewById(R.id.song_page);
                        pagecc = new SongPageView(pagebb);
                        break;
                    case Singer:
                        pagebb = mainLayout.findViewById(R.id.singer_page);
                        pagecc = new SingerPageView(pagebb);
                        break;
                    case Play:
                        pagebb = mainLayout.findViewById(R.id.play_page);
                        pagecc = new PlayPageView(pagebb);
                        break;
                    case Help:
                        pagebb = mainLayout.findViewById(R.id.help_page);
                        pagecc = new HelpPageView(pagebb);
                        break;
                    case About:
                        pagebb = mainLayout.findViewById(R.id.about_page);
                        pagecc = new AboutPageView(pagebb);
                        break;
                    // Ids with no case here, such as Dialog or Song_Hot, return null.
                    default:
                        pagebb = null;
                        pagecc = null;
                        dstpage = null;
                        break;
                }
            }
            // The entry is added to pages before initPage runs, so a lookup during a page's
            // initialisation can find it.
            if (dstpage != null && (pagebb != null || pagecc != null)) {
                dstpage.page = pagecc;
                dstpage.view = pagebb;
                this.pages.add(dstpage);
                pagecc.initPage();
            }
        }
        return dstpage;
    }

}
