/*
 * Launch activity built on com.brimevo.ui.comm.UIActivity that, on creation, starts this package's
 * UIActivity for a result with request code 1.
 */
package com.brimevo.wektv;

import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends com.brimevo.ui.comm.UIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, UIActivity.class);
        startActivityForResult(intent, 1);
    }
}
