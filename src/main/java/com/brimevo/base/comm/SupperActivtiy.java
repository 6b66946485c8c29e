/*
 * Activity base that stores each newly created instance in UIConfigs.mainActivtiy.
 */
package com.brimevo.base.comm;

import android.app.Activity;
import android.os.Bundle;

public class SupperActivtiy extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIConfigs.mainActivtiy = this;
    }

}
