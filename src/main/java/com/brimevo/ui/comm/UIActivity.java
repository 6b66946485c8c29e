/*
 * Startup activity. It shows the startup layout and publishes itself as the shared context and
 * main activity in static config. It also sets the running flag to 1. Any result returned from a
 * launched activity makes it finish.
 */
package com.brimevo.ui.comm;

import android.content.Intent;
import android.os.Bundle;

import com.brimevo.base.comm.SupperActivtiy;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.LogUnit;
import com.brimevo.core.KtvConfig;
import com.brimevo.wektv.R;

/**
 * APP 界面的基类
 */
public class UIActivity extends SupperActivtiy {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_startup);

        // Other code reads this static context and UIConfigs.mainActivtiy, so both are set before
        // anything else can use them.
        KtvConfig.mContext = UIActivity.this;

        UIConfigs.mainActivtiy = UIActivity.this;
        KtvConfig.isRuning=1;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Finishes on every returned result, whatever the requestCode or resultCode.
            finish();
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }
}
