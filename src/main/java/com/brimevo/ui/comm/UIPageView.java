/*
 * Base for secondary pages. It slides a page in from one screen edge and out to the other, then
 * hands the bundle to the base class. The "isBack" key in the bundle reverses the direction.
 * openExtPage maps the tags "about" and "service" to openServicePage, which fills the shared
 * dialog with company, version, client id, contact, phone and IP details.
 */
package com.brimevo.ui.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.IniHelper;
import com.brimevo.comm.LogUnit;
import com.brimevo.core.KtvConfig;
import com.brimevo.ui.ScreenUtil;
import com.brimevo.ui.UIHelper;
import com.brimevo.wektv.R;

/**
 * APP 二级界面的基类
 */
public class UIPageView extends SupperPageView {
    public UIPageView(int pageindex, View page, int pageLayout) {
        super(pageindex, page, pageLayout);
    }


    @Override
    public void setPos(String pos) {
        TextView titlebar = this.pos;
    }


    @Override
    public void initPage() {
        super.initPage();
    }

    @Override
    public void Show(Bundle bundle) {
        try {
            // Slides in from the right edge to 0 over 400 ms, or from the left when the bundle has
            // "isBack". For example, on a 1080-pixel screen the offset starts at 1080, or -1080.
            int screen_wid = ScreenUtil.getScreenWidthPix(context);
            boolean is_back = bundle != null && bundle.containsKey("isBack");
            TranslateAnimation mShowAction = new TranslateAnimation(is_back ? -screen_wid : screen_wid, 0, 0, 0);
            mShowAction.setDuration(400);
            page.clearAnimation();
            page.startAnimation(mShowAction);
            // The page is made visible and raised before the animation plays, and it is still made
            // visible if anything above throws.
            page.setVisibility(View.VISIBLE);
            page.bringToFront();
        } catch (Exception ex) {
            LogUnit.printStackTrace(ex);
            page.setVisibility(View.VISIBLE);
        }
        super.Show(bundle);
    }

    @Override
    public void Hide(Bundle bundle) {
        try {
            int screen_wid = ScreenUtil.getScreenWidthPix(context);
            boolean is_back = bundle != null && bundle.containsKey("isBack");
            // Slides from 0 to the left edge over 200 ms, or to the right when going back, so the
            // pages move the same way on enter and exit.
            TranslateAnimation mHiddenAction = new TranslateAnimation(0, is_back ? screen_wid : -screen_wid, 0, 0);
            mHiddenAction.setDuration(200);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The page is hidden only when the slide finishes, so it stays on screen while
                    // it moves out.
                    page.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Clearing first stops any show animation still running on the page before the hide
            // starts.
            page.clearAnimation();
            page.startAnimation(mHiddenAction);
        } catch (Exception ex) {
            LogUnit.printStackTrace(ex);
            // If the animation can't be set up, the page is hidden at once.
            page.setVisibility(View.GONE);
        }
        super.Hide(bundle);
    }

    /**
     * 打开子页面
     */
    @Override
    public void openExtPage(String page_tag, Bundle bundle) {
        try {
            // Tags match regardless of case. "about" always opens type 1, and "service" reads the
            // type from the bundle, so a null bundle throws and is logged. Other tags do nothing.
            switch (page_tag.toLowerCase()) {
                case "about":
                    openServicePage(1);
                    break;
                case "service":
                    openServicePage(bundle.getInt("type"));
                    break;
            }
        } catch (Exception ex) {
            LogUnit.printStackTrace(ex);
        }
    }

    protected void openServicePage(int type) {
        try {
            LayoutInflater factory = LayoutInflater.from(page.getContext());
            // Only the dialog_about_box subtree is handed to the shared dialog. The body is then
            // looked up in the view that openDialog returns.
            View about = factory.inflate(R.layout.dialog_aboutme, null);
            View aboutView = about.findViewById(R.id.dialog_about_box);
            View msgView = UIConfigs.dialog.openDialog(aboutView, null).findViewById(R.id.dialog_box_body);
            // Config and IP settings are loaded on demand, so the text below gets values even if
            // nothing loaded them earlier.
            if (KtvConfig.client_id.isEmpty()) KtvConfig.loadConfig();
            if (KtvConfig.localIp.isEmpty()) KtvConfig.initIpConfig();
            String CompanyName = IniHelper.getConfig("CompanyName", "Setting");
            String Contact = IniHelper.getConfig("Contact", "Setting");
            String SysVersion = KtvConfig.SysVersion;
            // A fixed default version string is used when none is configured.
            if (SysVersion.isEmpty()) SysVersion = "20180101";
            String Phone = IniHelper.getConfig("Phone", "Setting");
            Button settingbtn = (Button) msgView.findViewWithTag("settingbtn");
            settingbtn.setVisibility(View.INVISIBLE);
            String ipaddr = KtvConfig.localIp;
            TextView msgTXT = (TextView) msgView.findViewWithTag("msgtxt");
            // The IP line is appended to the aboutme format. Arguments go in this order: company,
            // then run mode and system version with app version, then client id, contact, phone
            // and IP.
            msgTXT.setText(String.format(getTxt(R.string.aboutme) + "\nIP Address：%s", CompanyName, KtvConfig.RunMode + " - " + SysVersion + " / " + KtvConfig.AppVersion, KtvConfig.client_id, Contact, Phone, ipaddr));
            // setViewTouchAnim returns the same view, which lets the close handler be attached in
            // one chain.
            UIHelper.setViewTouchAnim(msgView.findViewWithTag("msgbtn1"), R.anim.show_up, R.anim.show_down).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIConfigs.dialog.closeDialog();
                }
            });
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }
}
