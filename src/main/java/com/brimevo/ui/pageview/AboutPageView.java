/*
 * Registers the about page under the About page id with no added bindings; each show runs the base
 * show, then posts opening the external "about" page to the handler.
 */
package com.brimevo.ui.pageview;

import android.os.Bundle;
import android.view.View;

import com.brimevo.base.comm.SupperPageView;
import com.brimevo.ui.comm.UIPageView;

public class AboutPageView extends UIPageView {
    public AboutPageView(View page) {
        super(SupperPageView.CommPages.About.ordinal(), page, 0);
        BandPage();
    }

    private void BandPage(){}

    @Override
    public void Show(Bundle args) {
        super.Show(args);
        // the about details, once this page has become the focused one
        handler.post(new Runnable() {
            @Override
            public void run() {
                openExtPage("about", null);
            }
        });
    }
}
