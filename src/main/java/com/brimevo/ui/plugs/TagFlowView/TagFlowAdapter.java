/*
 * Holds a list of tag strings for a TagFlowLayout; its base getView returns null, so it adds no
 * views unless a subclass overrides it.
 */
package com.brimevo.ui.plugs.TagFlowView;

import android.view.View;

import java.util.List;

public class TagFlowAdapter {
    public List<String> list = null;

    public TagFlowAdapter(List<String> s_list) {
        list = s_list;
    }

    public View getView(int position, String item) {
        return null;
    }
}
