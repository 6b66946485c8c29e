/*
 * Background service that relaunches an app after a delay and then stops. Each start reads a delay
 * (default 100 ms) and a package name from the intent. After the delay it starts that package's
 * launch intent from the PackageManager and stops itself.
 */
package com.brimevo.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class killSelfService extends Service {

    /**
     * The 2000 ms default is overwritten by the "Delayed" extra on every start with an intent.
     */
    private long stopDelayed = 2000;
    private String PackageName;
    private Handler handler;

    public killSelfService() {
        // Created in the constructor, so it posts to the thread that builds the service.
        handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart by the system after the process died brings no intent, so nothing to relaunch.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        stopDelayed = intent.getLongExtra("Delayed", 100);
        PackageName = intent.getStringExtra("PackageName");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = getPackageManager().
                        getLaunchIntentForPackage(PackageName);
                startActivity(intent);
                stopSelf();
            }
        }, stopDelayed);

        // The base Service result lets the system recreate the service after its process is
        // killed, which is when the null-intent branch above applies.
        return super.onStartCommand(intent, flags, startId);
    }
}
