/*
 * Checks that a launch shows the Home page with the loading box hidden, registers the activity as
 * UIConfigs.mainView and writes nothing under the "LOG" tag. It then checks that recreating the
 * activity closes the old KtvControl and starts a new open one, which the final destroy closes.
 */
package com.brimevo.wektv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.core.KtvConfig;
import com.brimevo.core.KtvControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestApp.useServer();
        TestApp.mediaLasts(60000);
    }

    @Test
    public void launcherOpensHomeAndClosesLoading() throws Exception {
        // Clearing the log makes the count below cover only this launch.
        ShadowLog.clear();
        ActivityController<UIActivity> ui = TestApp.launch();
        UIActivity activity = ui.get();
        TestApp.idle(1000);

        assertEquals(SupperPageView.CommPages.Home.ordinal(), activity.focus_page_id);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_page).getVisibility());
        assertTrue(activity.findViewById(R.id.loading_box).getVisibility() != View.VISIBLE);
        assertEquals(activity, UIConfigs.mainView);
        assertEquals(0, ShadowLog.getLogsForTag("LOG").size());

        // recreated (as by the landscape switch): the old controller is stopped, the new one at destroy
        KtvControl first = KtvConfig.controler;
        ui.recreate();
        assertTrue(first.isClose);
        assertFalse(KtvConfig.controler.isClose);
        // Destroy closes the controller of the recreated activity as well.
        ui.pause().stop().destroy();
        assertTrue(KtvConfig.controler.isClose);
    }
}
