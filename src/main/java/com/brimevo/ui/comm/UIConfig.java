/*
 * Static cache of area data and song types. clearCache empties both, while isloadedTypes keeps its
 * value.
 */
package com.brimevo.ui.comm;

import com.brimevo.model.JsonResult;

public class UIConfig {

    public static JsonResult areasData = null;// 所有地区数据
    public static boolean isloadedTypes = false;
    private static String songTypes = null;

    public static void clearCache() {
        areasData = null;
        songTypes = null;
    }
}
