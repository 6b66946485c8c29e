/*
 * Registers the lock page under the Lock page id with the base page view; its binding step does
 * nothing.
 */
package com.brimevo.ui.pageview;

import android.view.View;

import com.brimevo.base.comm.SupperPageView;
import com.brimevo.ui.comm.UIPageView;

public class LockPageView extends UIPageView {
    public LockPageView(View page) {
        super(SupperPageView.CommPages.Lock.ordinal(), page, 0);
        BandPage();
    }

    private void BandPage(){


    }
}
