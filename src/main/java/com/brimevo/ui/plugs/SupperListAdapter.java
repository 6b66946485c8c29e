/*
 * Page-counting list adapter whose count is allcount and whose getItem builds a new SupperItem
 * with a "page" argument on every call, so no instance is reused; getView returns null.
 */
package com.brimevo.ui.plugs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 功能：通用列表适配器
 */
public class SupperListAdapter extends BaseAdapter {
    public int pagecount = 0;               //总页数--
    public int allcount = 0;                //一共多少个子项fragment
    public int pageindex = 0;               //当前页码
    public int pagesize = 7;                //每页大小
    /**
     * Computed once from the initial pagesize, giving 21; later changes to pagesize do not update
     * it.
     */
    public int data_pagesize = pagesize * 3;//子项数据长度
    public int data_pagecount = 0;          //子项数据总页数

    @Override
    public int getCount() {
        return allcount;
    }

    @Override
    public Object getItem(int position) {
        SupperItem fr = null;
        Bundle args = new Bundle();
        args.putInt("page", position);
        fr = new SupperItem();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
