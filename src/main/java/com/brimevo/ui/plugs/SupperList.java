/*
 * Pager adapter for tabbed lists that takes its tab titles from one comma-separated string
 * resource, one page per title. It supplies no fragments itself, since getItem returns null, and
 * leaves that to subclasses. It remembers the page the pager makes current as a SupperItem and
 * offers setIndicator to spread the TabLayout's tabs evenly. UIConfigs.mainView must be set before
 * construction, since both the fragment manager and the resources come from it.
 */
package com.brimevo.ui.plugs;

import android.content.res.Resources;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.LogUnit;

import java.lang.reflect.Field;

/**
 * 功能：通用列表操作
 */

public class SupperList extends FragmentPagerAdapter {
    /**
     * Last object passed to setPrimaryItem; every page fragment must be a SupperItem or that cast
     * fails.
     */
    protected SupperItem currentFragment;
    protected TabLayout tabs;

    protected Handler handler;
    protected String[] tabtits;
    protected int PAGE_COUNT = 0;

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    /**
     * With tit 0 or below no resource is read, PAGE_COUNT stays 0 and tabtits stays null. A
     * resource "A,B,C" gives three pages; one without a comma gives a single page.
     */
    public SupperList(TabLayout tabs, int tit) {
        super(UIConfigs.mainView.getFragment());
        if (tit > 0) {
            String tits_list = UIConfigs.mainView.getResources().getString(tit);
            if (tits_list.contains(",")) {
                tabtits = tits_list.split(",");
            } else {
                tabtits = new String[]{tits_list};
            }
            PAGE_COUNT = tabtits.length;
        }
        this.tabs = tabs;
        handler = new Handler();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (SupperItem) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the last title get an empty title.
        return tabtits.length > position ? tabtits[position] : "";
    }

    /**
     * Reads TabLayout's private slidingTabIndicator field by reflection and returns unchanged if
     * it is absent. left and right are in dp and use system display metrics, so 10 dp at density
     * 2.0 becomes 20 px. Each tab gets zero width, weight 1, full height and no padding, so all
     * tabs share the width equally.
     */
    public void setIndicator(int left, int right) {
        Class<?> tabsClass = tabs.getClass();
        Field tabStripField;
        try {
            tabStripField = tabsClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            tabStripField = null;
            LogUnit.printStackTrace(e);
        }
        if (tabStripField == null) {
            return;
        }

        tabStripField.setAccessible(true);

        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStripField.get(tabs);
        } catch (IllegalAccessException e) {
            LogUnit.printStackTrace(e);
        }
        if (llTab == null) {
            return;
        }

        // The cast truncates, so 5 dp at density 1.5 becomes 7 px, not 7.5.
        int lft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, Resources.getSystem().getDisplayMetrics());
        int rig = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = lft;
            params.rightMargin = rig;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
