/*
 * Pairs a page id with its root view and page object.
 */
package com.brimevo.base.comm;

import android.view.View;

public class PageCache {
    public int id;
    public View view;
    public SupperPageView page;
}
