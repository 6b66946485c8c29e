/*
 * Main screen activity. On creation it publishes itself and a tab helper through static UIConfigs
 * fields, loads configuration, forces landscape on portrait-shaped screens, inflates the layout
 * and builds the pages. initPage starts a socket controller, and its messages reach
 * processSocketMsg on mHandler. Lifecycle callbacks pause, resume and release the shared KtvConfig
 * player, and onDestroy also closes the controller. Player, controller and view references live in
 * static fields, so a second instance overwrites those of the first.
 */
package com.brimevo.wektv;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.LogUnit;
import com.brimevo.core.KtvConfig;
import com.brimevo.core.KtvControl;
import com.brimevo.ui.ScreenUtil;
import com.brimevo.ui.comm.UIAppView;
import com.brimevo.ui.comm.UIViewTab;

import org.json.JSONObject;

public class UIActivity extends UIAppView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before initPage builds the pages.
        UIConfigs.mainView = this;
        mContext = this;
        KtvConfig.InitRegistConfig(mContext);
        int width = ScreenUtil.getScreenWidthPix(this);
        int height = ScreenUtil.getScreenHeightPix(this);
        // Sizes are compared in pixels, so 720x1280 requests landscape while 1280x720 is left
        // alone.
        if (width < height) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_main);
        fragmentManager = this.getSupportFragmentManager();
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        UIConfigs.tabHelper = new UIViewTab(this);
        UIConfigs.focusViewBack = findViewById(R.id.focus_back);
        initPage();

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows the activity, paused when it leaves the foreground and resumed when it
        // returns.
        KtvConfig.player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KtvConfig.player.resume();
    }

    @Override
    protected void onDestroy() {
        // The controller closes before the player is released; an exception from release is
        // swallowed so super.onDestroy still runs.
        if (KtvConfig.controler != null) KtvConfig.controler.Close();
        try {
            KtvConfig.player.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void initPage() {
        // Once pages exist a repeated call returns at once, so the socket is not restarted.
        if (pages.size() > 0) return;

        initSocket();
        super.initPage();
        if (!isRestart) {
            last_page_status = 0;
            // On a first start, a background thread waits 50 ms and then asks mHandler to check
            // KtvConfig.isOpenBdSpeech 50 ms later.
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (last_page_status == 0) {
                            Thread.sleep(50);
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (KtvConfig.isOpenBdSpeech) {//开启语音功能
                                    boolean speech_ok = KtvConfig.isdebug;
                                }
                            }
                        }, 50);
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

    protected void initSocket() {
        // Counts every creation of a controller, including the first.
        restart_count++;
        // The handler is bound to the calling thread; message 41 re-runs the speech-state check,
        // and any other message must carry a JSONObject in obj and its extras in data.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 41) {
                        checkOpenBdSpeechStat();
                    } else {
                        // A non-JSONObject obj throws ClassCastException here, which the catch
                        // logs and drops.
                        final JSONObject obj = (JSONObject) msg.obj;
                        final Bundle bundle = msg.getData();
                        // Processing is reposted to mHandler rather than run inside this handler.
                        mHandler.post(new Runnable() {
                            public void run() {
                                processSocketMsg(obj, bundle);
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUnit.printStackTrace(e);
                }
            }
        };
        // Each call stops the shared controller and replaces it with a new one on the same server
        // and port.
        if (KtvConfig.controler != null) KtvConfig.controler.Close();
        KtvConfig.controler = new KtvControl(KtvConfig.local_serverIp, KtvConfig.local_port, handler);
        KtvConfig.controler.Start();
    }

    private Thread alert_thd1;
    private Thread alert_thd2;

    private void checkOpenBdSpeechStat() {
        boolean isOpenBdSpeech = KtvConfig.isOpenBdSpeech;
    }

    @Override
    protected void processSocketMsg(JSONObject data, Bundle bundle) {
        // Null data is ignored; a missing or non-integer "type" throws JSONException after the
        // base class has already handled the message, and it is only logged.
        if (data == null) return;
        try {
            super.processSocketMsg(data, bundle);
            if (bundle != null) {
                bundle.getString("message");
            }
            int stype = data.getInt("type");
            checkOpenBdSpeechStat();
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }


}
