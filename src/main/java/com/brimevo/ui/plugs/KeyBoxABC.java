/*
 * Turns the Button children of a panel into an on-screen keyboard that edits a given TextView. The
 * constructor registers every Button with the page as a focus view with a click handler, then a
 * second later starts resetSize, which keeps polling every second until the first Button has a
 * width and then makes each Button square. The Handler posts to the thread that built the object,
 * so it must be created on a thread with a Looper, such as the UI thread.
 */
package com.brimevo.ui.plugs;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevo.base.comm.PageActionView;
import com.brimevo.base.comm.SupperPageView;
import com.brimevo.comm.LogUnit;
import com.brimevo.wektv.R;

public class KeyBoxABC {
    private SupperPageView sPage;
    public String keyboxType="abc";
    private ViewGroup keypanel;
    TextView keytxt;
    private Handler handler;
    private int lightColor;
    private boolean isInited=false;
    public KeyBoxABC(ViewGroup p, TextView v,SupperPageView page) {
        keytxt=v;
        sPage=page;
        keypanel = p;
        handler=new Handler();
        // Read once here and passed to the highlight of every key.
        lightColor=p.getResources().getColor(R.color.keyborad_btn_focus);
        initPanel(p);
    }

    public void resetPanel() {
    }

    private void initPanel(View p) {
        int cnt = keypanel.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = keypanel.getChildAt(i);
            if (child instanceof Button) {
                PageActionView view=sPage.addFocusView(child, R.drawable.keyborad_btn_focus, 0,
                        1f,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View btn) {
                                try {
                                    String val = "";
                                    String name = ((Button) (btn)).getText().toString();
                                    int id = btn.getId();
                                    // A Button with empty text makes no change, whatever its id.
                                    if (name.isEmpty()) return;
                                    val = keytxt.getText().toString();
                                    // Back drops the last character, so "abc" becomes "ab", and
                                    // leaves an empty field alone; Clear empties it; any other key
                                    // appends its own label, so "ab" plus a key labelled C gives
                                    // "abC".
                                    if (id == R.id.key_Back) {
                                        if (val.length() > 0)
                                            val = val.substring(0, val.length() - 1);
                                    } else if (id == R.id.key_Clear) {
                                        val = "";
                                    } else
                                        val += name;
                                    keytxt.setTag(null);
                                    keytxt.setText(val);
                                }catch (Exception e){
                                    LogUnit.printStackTrace(e);
                                }
                            }
                        });
                view.setStroke(0, 0, 0.5f);

                view.setLight(lightColor,20,0);
            }

        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetSize();
            }
        },1000);
    }

    // Makes the keys square once the panel has been laid out; retries while not yet measured.
    private void resetSize() {
        View v;
        boolean first=true;
        int cnt = keypanel.getChildCount();
        for (int i = 0; i < cnt; i++) {
            v = keypanel.getChildAt(i);
            if (v instanceof Button) {
                int w=v.getWidth();
                // Only the first Button's width is checked; if it is still zero the panel has not
                // been laid out, so the whole pass is rescheduled and no key is changed.
                if (first&&w==0){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetSize();
                        }
                    },1000);
                    return;
                }
                // The cast needs each Button to hold RelativeLayout params; its height is then set
                // to its measured width.
                RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)v.getLayoutParams();
                lp.width=w;
                lp.height=w;
                v.setLayoutParams(lp);
                first=false;
            }
        }
    }
}
