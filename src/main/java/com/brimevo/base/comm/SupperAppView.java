/*
 * Activity base that shows pages inside one activity. Pages are registered in a list by integer
 * id, usually a CommPages ordinal. OpenPageById gets a page from the loadPage hook, hides the
 * focused page, pushes the id onto history_pages and shows the new page, and BackPage pops that
 * history. A background clock counts idle seconds in noTouchTime, and every ten seconds it posts
 * TimeClock calls to the focused page and the Bottom page on the main thread. Key and touch
 * dispatch reset the count, and onDestroy sets page_status to 0, which stops the clock.
 */
package com.brimevo.base.comm;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brimevo.comm.LogUnit;
import com.brimevo.core.KtvConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class SupperAppView extends AppCompatActivity {
    protected boolean mainUilocked = false;
    protected boolean isRestart = false;
    public boolean isShowed = false;
    public int focus_page_id = 0;
    protected int last_page_status = 0;
    /**
     * The clock loop and its restart run only while this is above 0.
     */
    public int page_status = 1;
    /**
     * The clock thread adds 1 each second, and every key or touch dispatch on the UI thread sets
     * it back to 0.
     */
    public int noTouchTime = 0; //无操作响应时间

    protected FragmentManager fragmentManager;
    protected static int restart_count = 0;
    public RelativeLayout mainLayout;

    protected Context mContext;
    protected Thread clockTimer = null;

    /**
     * Lookups return the first entry with a given id.
     */
    protected ArrayList<PageCache> pages = new ArrayList<PageCache>();
    /**
     * Back stack of page ids, newest last. The same id is not pushed twice in a row.
     */
    protected ArrayList<Integer> history_pages = new ArrayList<Integer>();

    protected Handler mHandler = new Handler();

    public Handler virtualKeyHandler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //start obtain clock timer
        initClockTimer();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Setting this to 0 lets the clock thread leave its loop after its current sleep, and
        // stops it from scheduling a restart.
        page_status = 0;
        try {
            if (pages != null)
                pages.clear();
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
        try {
            UIConfigs.Clear();

            System.gc();
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }

        KtvConfig.isRuning = 0;
    }

    protected void initPage() {

    }

    /**
     * 设置语言
     *
     * @param language
     */
    public void setLocaleLanguage(final String language) {
        //获取resources实例对象
        Resources resources = mContext.getResources();
        //获取Configuration对象
        Configuration configuration = resources.getConfiguration();
        //设置语言区域
        configuration.locale = new Locale(language, "");
        //更新配置
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // mContext must already be set, because nothing in this class assigns it. The locale has
        // the given language and an empty country.
        KtvConfig.language = language;
    }

    public Context getContext() {
        return this.mContext;
    }

    //检测缓存
    public PageCache loadPage(int id) {
        // Returns null here, so OpenPageById does nothing until a subclass supplies the page for
        // an id.
        return null;
    }

    //更改语言
    public void changeLocaleLanguage(String lang) {
    }

    /**
     * Returns the first registered page with this id. Otherwise it returns a new placeholder that
     * is not added to pages, with SupperPageView(-1, null, 0) and no view, so the result is never
     * null.
     */
    public PageCache getPageById(int id) {
        PageCache p = null;
        Iterator<PageCache> iter = pages.iterator();
        while (iter.hasNext()) {
            p = iter.next();
            if (p != null)
                if (p.id == id) {
                    return p;
                }
        }

        p = new PageCache();
        p.page = new SupperPageView(-1, null, 0);
        return p;
    }

    public PageCache getFocusPageById() {
        return getPageById(focus_page_id);
    }

    public PageCache getPage(SupperPageView.CommPages pageid) {
        return getPageById(pageid.ordinal());
    }

    /**
     * Null only when the matching registered entry holds no page. An unknown id yields the
     * placeholder page.
     */
    public SupperPageView getPageObject(SupperPageView.CommPages pageid) {
        PageCache v = getPageById(pageid.ordinal());
        if (v != null) {
            if (v.page != null)
                return v.page;
        }
        return null;
    }

    /**
     * The page is cast to T without a check, so a wrong T fails at the caller. newV is returned
     * only when the matching entry holds no page.
     */
    public <T> T getPageObject(SupperPageView.CommPages pageid, T newV) {
        PageCache v = getPageById(pageid.ordinal());
        if (v != null) {
            if (v.page != null)
                return (T) v.page;
        }
        return newV;
    }

    public PageCache addPage(SupperPageView.CommPages pageid, SupperPageView p) {
        return addPageById(pageid.ordinal(), p, p.page);
    }

    public PageCache addPage(SupperPageView.CommPages pageid, SupperPageView p, View v) {
        return addPageById(pageid.ordinal(), p, v);
    }

    public PageCache addPageById(int id, SupperPageView p) {
        return addPageById(id, p, p.page);
    }

    /**
     * Appends without checking for the id, and lookups take the first match, so adding an id again
     * leaves the older entry in use. A null v stores p.page as the view.
     */
    public PageCache addPageById(int id, SupperPageView p, View v) {
        PageCache pg = new PageCache();
        pg.page = p;
        if (v != null)
            pg.view = v;
        else
            pg.view = p.page;
        pg.id = id;
        pages.add(pg);
        return pg;
    }

    protected void initClockTimer() {
        try {
            if (clockTimer != null) {
                clockTimer.interrupt();
            }
            clockTimer = new Thread() {
                public void run() {
                    try {
                        while (page_status > 0) {
                            noTouchTime++;
                            // This is true at counts 10, 20, 30 and so on. The posted runnable
                            // reads noTouchTime again on the main thread, so input that arrives in
                            // between can make it pass 0.
                            if (noTouchTime % 10 == 0) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            SupperPageView p = getPageById(focus_page_id).page;
                                            if (p != null)
                                                p.TimeClock(noTouchTime);

                                            p = getPageObject(SupperPageView.CommPages.Bottom);
                                            if (p != null)
                                                p.TimeClock(noTouchTime);
                                        } catch (Exception e) {
                                            LogUnit.printStackTrace(e);
                                        }
                                    }
                                });
                            }
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        // restart is scheduled in finally
                    } finally {
                        // Any exception, an interrupted sleep included, ends the loop. While
                        // page_status is still above 0, a new timer starts one second later on the
                        // main thread.
                        if (page_status > 0) {
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    clockTimer = null;
                                    initClockTimer();
                                }
                            }, 1000);
                        }
                    }
                }
            };
            clockTimer.start();
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }


    public boolean dispatchKeyEvent(KeyEvent event) {
        // 重置无操作计时
        noTouchTime = 0;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 按键事件动作
            int keyCode = event.getKeyCode();
            //按键事件不向下传递
            PageCache p = getPageById(focus_page_id);
            // Only key-down events reach pages. A non-null result from inputKeyEvent consumes the
            // key before back handling.
            if (p != null)
                if (p.page.inputKeyEvent(keyCode) != null) {
                    return true;
                }
            // Back is always consumed. On Home it finishes with RESULT_OK; elsewhere it pops the
            // history, which does nothing when one entry is left.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (focus_page_id == SupperPageView.CommPages.Home.ordinal()) {
                    setResult(RESULT_OK, null);
                    finish();
                } else {
                    BackPage();
                }
                return true;
            } else {
                // Other key downs from a known device not named "Virtual" go to virtualKeyHandler
                // as what 1 and skip the default dispatch.
                if (virtualKeyHandler != null && event.getDevice() != null && !event.getDevice().getName().equals("Virtual")) {
                    Message msg = virtualKeyHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = event;
                    virtualKeyHandler.sendMessage(msg);
                    return true;
                }

            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns false, so this handler does not consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("onKeyDown", String.valueOf(keyCode));
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //重置无操作计时
        noTouchTime = 0;
        return super.dispatchTouchEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        noTouchTime = 0;
        return super.onTouchEvent(event);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void ReStart() {

    }

    public FragmentManager getFragment() {
        return fragmentManager;
    }

    /**
     * mainLayout must be set before these calls, because nothing here assigns it.
     */
    public void addView(View v) {
        mainLayout.addView(v);
    }

    public View getView(int id) {
        return mainLayout.findViewById(id);
    }

    public void OpenPage(SupperPageView.CommPages page, Bundle bundle) {
        if (page != null)
            OpenPageById(page.ordinal(), bundle, 0);
    }

    public void OpenPage(SupperPageView.CommPages page, Bundle bundle, int animation) {
        if (page != null)
            OpenPageById(page.ordinal(), bundle, animation);
    }

    /**
     * Needs at least two entries. With history [0, 3, 5] and page 5 focused, page 5 is hidden with
     * isBack=1, the history becomes [0, 3], and page 3 is opened with the same bundle, so it is
     * not pushed again.
     */
    public boolean BackPage() {
        if (history_pages.size() > 1) {
            PageCache p = getPageById(focus_page_id);

            Bundle bundle = new Bundle();
            bundle.putInt("isBack", 1);

            if (p != null)
                p.page.Hide(bundle);

            history_pages.remove(history_pages.size() - 1);
            OpenPageById(history_pages.get(history_pages.size() - 1), bundle, 0);
            return true;
        }
        return false;
    }

    /**
     * Nothing changes unless loadPage returns an entry with a view. Opening id 0 resets the
     * history to [0]. Show runs before focus_page_id is updated, so the old id is still focused
     * during Show.
     */
    public void OpenPageById(int pageid, Bundle b, final int animation) {
        PageCache p = loadPage(pageid);

        if (p != null) {
            if (p.view != null) {
                if (focus_page_id != pageid) {
                    //hide current page
                    PageCache current = getPageById(focus_page_id);
                    if (current != null) {
                        current.page.Hide(b);
                    }
                }

                if (pageid == 0) {
                    history_pages.clear();
                }
                //push page into history
                if (history_pages.size() == 0 || history_pages.get(history_pages.size() - 1) != pageid) {
                    history_pages.add(pageid);
                }

                if (p.page != null) {
                    UIConfigs.nowPage = p.page;
                    p.page.Show(b);
                }

                focus_page_id = pageid;
            }
        }
    }

    protected void processSocketMsg(JSONObject msg, Bundle bundle) {

    }

    //当处于活动状态
    public void Show() {
        // Show sets isShowed and Hide clears it; Blur and Focus leave it unchanged.
        isShowed = true;
    }

    //当失去焦点
    public void Blur() {
    }

    //当获得焦点
    public void Focus(int from) {

    }

    //当被隐藏
    public void Hide() {
        isShowed = false;
    }

    public void restartActivity() {

    }
}
