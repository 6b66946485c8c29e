/*
 * Runs a song-browsing page driven by remote keys: an on-screen letter keyboard feeds a keyword
 * into a SongList adapter, which searches and pages results, and an optional tag panel, built from
 * a ";"-separated string in the show bundle, filters by type and value. Show and Hide each cancel
 * and replace one pending delayed Runnable on the shared handler, so only the latest transition
 * runs. Show schedules a search, and Hide resets keyword, tag filter and title. initPage must run
 * before Show, Hide or key handling, because it creates songAdapter and the keyboard.
 */
package com.brimevo.ui.pageview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevo.base.comm.PageActionView;
import com.brimevo.base.comm.SupperPageView;
import com.brimevo.comm.LogUnit;
import com.brimevo.core.KtvConfig;
import com.brimevo.ui.ScreenUtil;
import com.brimevo.ui.comm.UIPageView;
import com.brimevo.ui.plugs.KeyBoxABC;
import com.brimevo.ui.plugs.SongList;
import com.brimevo.ui.plugs.TagFlowView.TagFlowAdapter;
import com.brimevo.ui.plugs.TagFlowView.TagFlowLayout;
import com.brimevo.wektv.R;

import java.util.ArrayList;
import java.util.List;

public class SongPageView extends UIPageView {


    /**
     * Created in initPage and read by nearly every other method, so it is null until initPage has
     * run.
     */
    private SongList songAdapter;
    private KeyBoxABC keyborad;
    private ViewGroup keybox;
    private ViewGroup tagbox;
    private TextView kwdtxt;
    /**
     * The single pending Show or Hide action; the old one is removed from the handler before it is
     * replaced, so a quick Show then Hide never runs both.
     */
    private Runnable showhide_run;
    /**
     * Type used by tag entries that have fewer than three "|" segments; each initTags call
     * overwrites it with the bundle's "key".
     */
    private String tagType = "type";
    /**
     * Tag view currently drawn as selected, kept so the next tag click can restore its normal
     * background.
     */
    private View lastFocusTag;

    public SongPageView(View pageview) {
        super(SupperPageView.CommPages.Song.ordinal(), pageview, R.string.song_title);
    }

    @Override
    public void Show(final Bundle bundle) {
        try {
            // Cancels a pending Hide reset or an earlier Show search, so the two cannot
            // interleave.
            if (showhide_run != null)
                handler.removeCallbacks(showhide_run);
            if (bundle != null) {
                // Starts as "" so the history check still works when the bundle has no "key".
                String showType = "";
                boolean isHistory = false;
                if (bundle.containsKey("key"))
                    showType = bundle.getString("key");
                if (showType.equals("history"))
                    isHistory = true;
                // The "text" value becomes the panel title and showType becomes the default tag
                // type.
                if (bundle.containsKey("tags")) {
                    initTags(bundle.getString("text"), showType, bundle.getString("tags"));
                }
                // Only the history view filters by this device's client id; every other view
                // clears it.
                songAdapter.clientid = isHistory ? KtvConfig.client_id : "";
                showhide_run = new Runnable() {
                    @Override
                    public void run() {
                        songAdapter.Search();
                    }
                };
                // The search runs 600 ms later unless a following Show or Hide cancels it; with a
                // null bundle nothing is scheduled, but any pending action is still cancelled.
                handler.postDelayed(showhide_run, 600);
            }
        } catch (Exception ex) {
            LogUnit.e("Song", ex);
        }
        super.Show(bundle);
    }

    @Override
    public void Hide(Bundle bundle) {
        if (showhide_run != null)
            handler.removeCallbacks(showhide_run);
        showhide_run = new Runnable() {
            @Override
            public void run() {
                String txt = getTxt(R.string.song_title);
                songAdapter.type = "";
                page_title = txt;
                setPos(getTxt(R.string.comm_all_text));
                keyborad.resetPanel();
                // A reload is needed when the list is past the first page or holds nothing, e.g.
                // pageindex 2 gives true.
                boolean update = songAdapter.pageindex > 0 || songAdapter.allcount == 0;
                if (keybox != null) {
                    keybox.setVisibility(View.VISIBLE);
                }
                if (tagbox != null) {
                    tagbox.setVisibility(View.GONE);
                    lastFocusTag = null;
                }
                // Clearing an active tag filter always forces a new search.
                if (!songAdapter.type_val.isEmpty()) {
                    songAdapter.type_val = "";
                    update = true;
                }
                // Emptying the keyword box fires the text watcher, which passes "" to setKwd, so
                // Search is not called directly here.
                if (!songAdapter.kwd.isEmpty()) {
                    if (kwdtxt != null) {
                        kwdtxt.setText("");
                    }
                } else if (update) {
                    songAdapter.Search();
                }
            }
        };
        handler.postDelayed(showhide_run, 400);
        super.Hide(bundle);
    }

    @Override
    public PageActionView inputKeyEvent(int keyCode) {

        // Back with both a type and a type value set clears only the value and consumes the key by
        // returning an empty PageActionView, so the page stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && !songAdapter.type.isEmpty() && !songAdapter.type_val.isEmpty()) {
            songAdapter.setType(songAdapter.type, "");
            return new PageActionView();
        }
        // Remembers the focus index so the code can tell whether the base class moved focus.
        int oldindex = focusView != null ? focusView.index : -1;
        PageActionView barview = super.inputKeyEvent(keyCode);
        if (focusView != null && focusView.index == oldindex) {
            // Down on a view flagged 100 that could not move focus turns to the next page; if
            // setPage returns false, the base class result is returned unchanged.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && focusView.flag == 100) {
                int currentPage = songAdapter.pageindex;
                if (songAdapter.setPage(currentPage + 1)) {
                    View listfirst = songAdapter.getListFirstItem();
                    if (listfirst != null) {
                        // Moves focus onto the first row of the newly loaded page.
                        setFocusClickView(listfirst);
                    }
                    barview = focusView;
                }
            }
        }
        return barview;
    }

    @Override
    public void Update(Bundle bundle) {
        updateCurrentPage();
    }

    @Override
    public void updateCurrentPage() {
        try {
            // Exceptions are swallowed, so a refresh before initPage has created the adapter does
            // nothing.
            songAdapter.resetAdpterPage(-1);
        } catch (Exception e) {
        }
    }

    private void setWaiting(final View view, int times) {
        // Disables the view for the given number of milliseconds, then re-enables it and lets the
        // adapter recompute its button states.
        view.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
                songAdapter.setButtonStat();
            }
        }, times);
    }

    @Override
    public void initPage() {
        super.initPage();
        PageActionView nextpage = addFocusView(page.findViewById(R.id.song_next_page), R.drawable.button_corners_focus, R.drawable.keyborad_btn_corners, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    songAdapter.setPage(songAdapter.pageindex + 1);
                } catch (Exception e) {
                    LogUnit.printStackTrace(e);
                }
            }
        });
        // The next-page button receives focus by default when the page opens.
        defaultFocusIndex = nextpage.index;
        nextpage.setLight(0, 10, 0);
        nextpage.setStroke(0, 1, 4);
        PageActionView prevpage = addFocusView(page.findViewById(R.id.song_prev_page), R.drawable.button_corners_focus, R.drawable.keyborad_btn_corners, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    songAdapter.setPage(songAdapter.pageindex - 1);
                } catch (Exception e) {
                    LogUnit.printStackTrace(e);
                }
            }
        });
        prevpage.setLight(0, 10, 0);
        prevpage.setStroke(0, 1, 4);
        // Built before the adapter is created; the keyboard's text watcher only reads songAdapter
        // later, when the text changes.
        initKeyborad();
        songAdapter = new SongList(page_id, page, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int what = msg.what;
                } catch (Exception e) {
                    LogUnit.printStackTrace(e);
                }
            }
        });
    }

    private void initKeyborad() {
        keybox = page.findViewById(R.id.page_keyborad_panel);
        // Clearing the panel first keeps repeated calls from stacking several keyboards.
        keybox.removeAllViews();
        View kb = LayoutInflater.from(page.getContext()).inflate(R.layout.keyboard_layout, null).findViewById(R.id.keyboard_panel);
        keybox.addView(kb);
        keyborad = new KeyBoxABC((RelativeLayout) kb.findViewById(R.id.keyboard_abc_layout), (TextView) kb.findViewById(R.id.keyboard_kwd), this);
        TextView distxt = keybox.findViewById(R.id.keyboard_distxt);
        distxt.setText(getTxt(R.string.keyborad_song_disc));
        kwdtxt = (TextView) kb.findViewById(R.id.keyboard_kwd);
        kwdtxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // The view's tag can hold the keyword in another form; it replaces the shown text
                // only when the lengths match, so with a tag of length 3 and text of length 4 the
                // typed text is used.
                if (kwdtxt.getTag() != null) {
                    String tempkwd = kwdtxt.getTag().toString();
                    if (keyword.length() == tempkwd.length())
                        keyword = tempkwd;
                }
                // Calls setKwd only when the keyword or keyboard mode differs from the adapter's,
                // which avoids a repeated search on identical input.
                if (!keyword.equals(songAdapter.kwd) || !keyborad.keyboxType.equals(songAdapter.kwdtype))
                    songAdapter.setKwd(keyword, keyborad.keyboxType);
                // The position label shows the keyword, or the "all" text when it is empty.
                setPos(keyword.equals("") ? getTxt(R.string.comm_all_text) : keyword);
            }
        });
    }

    private void initTags(String title, String type, String tagStr) {
        try {
            tagType = type;
            // The panel is looked up and its search button registered only once; later calls reuse
            // them.
            if (tagbox == null) {
                tagbox = page.findViewWithTag("tags_layout");
                addFocusView(tagbox.findViewById(R.id.tags_search), R.drawable.list_item_tag_selected, 0, 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The search button drops focus from the tags and swaps the tag panel
                            // back for the keyboard.
                            setBlurClickView();
                            tagbox.setVisibility(View.GONE);
                            keybox.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            LogUnit.printStackTrace(e);
                        }
                    }
                });
            }
            if (tagbox != null) {
                keybox.setVisibility(View.GONE);
                tagbox.setVisibility(View.VISIBLE);
                List<String> list = new ArrayList<String>();
                // Entries are ";"-separated; "a;b" gives two entries, and String.split drops
                // trailing empty entries.
                String[] tags = tagStr.split(";");
                for (String tag : tags)
                    list.add(tag);
                TextView titlebox = page.findViewById(R.id.tags_title);
                titlebox.setText(title);
                TagFlowLayout taglayout = page.findViewById(R.id.tags_box);
                // Old tag views are unregistered from focus before removal, so the focus list
                // keeps no detached views.
                for (int i = 0; i < taglayout.getChildCount(); i++)
                    removeFocusView(taglayout.getChildAt(i));
                taglayout.removeAllViews();
                final int paddingHorizontal = ScreenUtil.dp2px(15, context), paddingVertical = ScreenUtil.dp2px(10, context);
                taglayout.setAdapter(new TagFlowAdapter(list) {
                    @Override
                    public View getView(int i, String val) {
                        try {
                            // Entries without "|" get no view; getView returns null for them.
                            if (val.contains("|")) {
                                TextView txt = new TextView(context);
                                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dp2px(16, context));
                                txt.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                                txt.setGravity(Gravity.CENTER);
                                txt.setBackgroundResource(R.drawable.list_item_tag);
                                String[] segs = val.split("\\|");
                                // The label is the last segment, so "en|English" shows "English".
                                txt.setText(segs[segs.length - 1]);
                                // The full entry is kept on the view so the click handler can read
                                // its type and value.
                                txt.setTag(val);
                                addFocusView(txt, 0, 0, 1, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // tag entry is "type|value|label" or "value|label"
                                            String[] segs = ((String) v.getTag()).split("\\|");
                                            // "lang|en|English" gives type "lang" and value "en";
                                            // "en|English" gives type tagType and value "en".
                                            String t = segs.length > 2 ? segs[0] : tagType, tv = segs.length > 2 ? segs[1] : segs[0];
                                            if (lastFocusTag != null)
                                                lastFocusTag.setBackgroundResource(R.drawable.list_item_tag);
                                            int resid = R.drawable.list_item_tag;
                                            // Clicking the tag that is already selected clears the
                                            // value and restores the normal background, so tags
                                            // toggle.
                                            if (!songAdapter.type_val.isEmpty() && songAdapter.type_val.equals(tv))
                                                tv = "";
                                            else
                                                resid = R.drawable.list_item_tag_selected;
                                            v.setBackgroundResource(resid);
                                            songAdapter.setType(t, tv);
                                            lastFocusTag=v;
                                        } catch (Exception e) {
                                            LogUnit.printStackTrace(e);
                                        }
                                    }
                                });
                                return txt;
                            }
                        } catch (Exception e) {
                            LogUnit.printStackTrace(e);
                        }
                        return null;
                    }
                }, paddingHorizontal, ScreenUtil.dp2px(15, context));
            }
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }

    @Override
    public void Destroy() {
        // Delegates cleanup to the adapter, which must already have been created by initPage.
        songAdapter.Destroy();
    }
}
