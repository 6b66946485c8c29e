/*
 * Base for showing and hiding views with animation resources; every method body here is empty, and
 * getInOrOutAnimId returns 0.
 */
package com.brimevo.base.comm;

import android.content.Context;
import android.view.View;

public class ViewTab {
    protected Context context;

    public ViewTab(Context context){
        this.context=context;
    }

    public void Show(View view,int animresid,Runnable initOnShow){};
    public void Show(View view,int animresid,View focusview,int focusAnimResid){};
    public void Hide(View view,int animresid){};
    public int getInOrOutAnimId(int in_or_out_vice){ return 0;}
}
