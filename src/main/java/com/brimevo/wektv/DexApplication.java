/*
 * Application subclass that installs MultiDex support when the base context is attached, before
 * the application's onCreate runs.
 */
package com.brimevo.wektv;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class DexApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
