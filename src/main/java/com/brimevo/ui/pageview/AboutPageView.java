package com.brimevo.ui.pageview;

import android.view.View;

import com.brimevo.base.comm.SupperPageView;
import com.brimevo.ui.comm.UIPageView;

public class AboutPageView extends UIPageView {
    public AboutPageView(View page) {
        super(SupperPageView.CommPages.About.ordinal(), page, 0);
        BandPage();
    }

    private void BandPage(){}
}
