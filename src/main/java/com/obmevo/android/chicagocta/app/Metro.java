/*
 * Runs when the app process starts: it sets up crash reporting, logs its creation, initializes
 * both request queues and then starts Smooch with an app token.
 */
package com.obmevo.android.chicagocta.app;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.smooch.core.Settings;
import io.smooch.core.Smooch;
import io.smooch.core.SmoochCallback;
import io.smooch.core.response.Response;

public class Metro extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        Log.i(getClass().getSimpleName(), "onCreate");
        init();

        Smooch.init(this, new Settings("YOUR_SMOOCH_APP_TOKEN"), new SmoochCallback() {
            @Override
            public void run(Response response) {
                // Nothing to do once initialization completes.
            }
        });
    }

    /**
     * Both MyVolley classes are set up here, before any activity runs, so that code such as the
     * drawer adapter can call getRequestQueue.
     */
    private void init() {
        MyVolley.init(this);
        android.dixonmobility.com.tripplanner.app.MyVolley.init(this);
    }

}
