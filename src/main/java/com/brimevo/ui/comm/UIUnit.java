/*
 * Switches a status bar between hidden, loading, no-data and timeout states, and shows or hides
 * the content view with it. Status 0 hides both the bar and the content. Status 1 shows the
 * content and the loading icon and text. Status 2 shows the no-data icon with comm_nodate, and 3
 * shows it with comm_date_timeout.
 */
package com.brimevo.ui.comm;

import android.view.View;
import android.widget.TextView;

import com.brimevo.wektv.R;

/**
 * APP 基础单元
 */
public class UIUnit {
    public static void setDataStatusBar(View status_bar, View subPage, int status) {
        // Without a status bar nothing changes, not even the content view.
        if (status_bar == null) return;
        try {
            if (subPage != null) {
                if (status == 1) {
                    subPage.setVisibility(View.VISIBLE);
                    subPage.bringToFront();
                } else {
                    subPage.setVisibility(View.GONE);
                }
            }

            if (status_bar != null) {
                status_bar.bringToFront();
                status_bar.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
                // For a negative status the bar stays visible and the content is hidden, but no
                // loading or no-data child is changed.
                if (status > 0) {
                    status_bar.findViewWithTag("loading_icon").setVisibility(status == 1 ? View.VISIBLE : View.GONE);
                    status_bar.findViewWithTag("loading_txt").setVisibility(status == 1 ? View.VISIBLE : View.GONE);
                    status_bar.findViewWithTag("nodata_icon").setVisibility(status == 1 ? View.GONE : View.VISIBLE);
                    TextView nodata_txt = (TextView) status_bar.findViewWithTag("nodata_txt");
                    nodata_txt.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
                    if (nodata_txt != null && status > 1) {
                        nodata_txt.setText(nodata_txt.getContext().getString(status == 3 ? R.string.comm_date_timeout : R.string.comm_nodate));
                    }
                }
            }
        } catch (Exception ex) {

        }
    }
}
