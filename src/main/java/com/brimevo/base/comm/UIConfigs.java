/*
 * Static references shared across pages: the focus frame that SupperPageView places, main
 * activity, view, dialog, tab helper and current pages.
 */
package com.brimevo.base.comm;

import android.view.View;

import com.brimevo.base.page.SupperAudioPage;
import com.brimevo.base.page.SupperDialogPage;

public class UIConfigs {
    public static View focusViewBack;
    public static SupperActivtiy mainActivtiy;
    public static SupperAppView mainView;
    public static SupperDialogPage dialog;
    public static ViewTab tabHelper;
    public static SupperPageView nowPage;
    public static SupperAudioPage audioPage;

    /**
     * Clear leaves focusViewBack and mainActivtiy set.
     */
    public static void Clear(){
        mainView = null;
        dialog = null;
        tabHelper = null;
        nowPage = null;
        audioPage=null;
    }
}
