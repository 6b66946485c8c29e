/*
 * Gathers device details for callers: Build fields as a JSON object, and system properties read
 * through reflection on android.os.SystemProperties.get(String, String). setSystemTime passes the
 * time to TimeHelper and drops any exception.
 */
package com.brimevo.comm;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class SysSetting {
    private static boolean isDoingCmd = false;

    public static void setSystemTime(Context context, long time) {
        try {
            TimeHelper.setSysTime(time);
        } catch (Exception e) {

        }
    }

    /**
     * 获取机顶盒基本信息
     */
    public static JSONObject getDeviceInfo() {
        // The puts run in order, so if one fails the object keeps the keys already added.
        JSONObject info = new JSONObject();
        try {
            info.put("BD_BOARD", Build.BOARD);
            info.put("BD_BRAND", Build.BRAND);
            info.put("BD_DEVICE", Build.DEVICE);
            info.put("BD_DISPLAY", Build.DISPLAY);
            info.put("BD_HARDWARE", Build.HARDWARE);
            info.put("BD_HOST", Build.HOST);
        }
        catch (Exception ex) {

        }
        return info;
    }

    /**
     * 获取系统属性信息
     *
     * @param keys 以逗号分隔的属性名
     */
    public static HashMap<String, String> getPropInfos(String keys) {
        HashMap<String, String> infos = new HashMap<String, String>();
        try {
            // A null or empty key list returns an empty map without touching reflection.
            if (keys == null || keys.length() <= 0) {
                return infos;
            }
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", new Class<?>[]{String.class, String.class});
            String[] key_arr;
            // Empty pieces are skipped, so "a,,b" queries only a and b; a repeated key overwrites
            // its own entry.
            if (keys.contains(",")) {
                key_arr = keys.split(",");
            } else {
                key_arr = new String[]{keys};
            }
            for (String key : key_arr) {
                if (key.isEmpty()) continue;
                String sValue;
                try {
                    // The receiver argument is ignored for a static method; a key whose call fails
                    // is still stored, with an empty value.
                    sValue = (String) getMethod.invoke(classType, key, "");
                } catch (Exception e) {
                    sValue = "";
                    LogUnit.w("getPropInfos", "get prop fail:" + key);
                }
                infos.put(key, sValue);
            }
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
        return infos;
    }

    /**
     * 获取sys属性
     */
    public static String getSysProperty(String prop_name, String default_value) {
        String get_prop = default_value;
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", new Class<?>[]{String.class, String.class});
            // The return inside finally hands back default_value when any reflective step fails,
            // and it also discards any throwable raised in the try.
            get_prop = (String) getMethod.invoke(classType, prop_name, default_value);
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        } finally {
            //return default value if reading fail
            return get_prop;
        }
    }

    public static void AdbCommand(final String path, final String command) {
        AdbCommand(path, command, false, 1);
    }

    public static void AdbCommand(final String path, final String command, final boolean waitFor, final int maxTimes) {
    }
}
