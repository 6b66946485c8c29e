/*
 * Returns the Wi-Fi service from the application context of KtvConfig.mContext, so that context
 * must be set first, as InitRegistConfig does.
 */
package com.brimevo.comm;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.brimevo.core.KtvConfig;

/**
 * Network services of the device.
 */
public class NetWorkHelper {

    public static WifiManager checkWifiManager() {
        return (WifiManager) KtvConfig.mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
