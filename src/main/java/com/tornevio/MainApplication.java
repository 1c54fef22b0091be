/*
 * Runs once at process start: starts the app's dependency modules, then sets up the default
 * MoEngage instance with a fixed app ID, data center and push icons, logging before and after.
 */
package com.tornevio;

import android.app.Application;
import android.util.Log;

import com.moengage.capacitor.MoEInitializer;
import com.moengage.core.DataCenter;
import com.moengage.core.MoEngage;
import com.moengage.core.config.NotificationConfig;
import com.tornevio.di.AppModules;

/**
 * Main Application class responsible for initializing MoEngage SDK
 */
public class MainApplication extends Application {

    private static final String TAG = "Tornevio.MoEngage";

    @Override
    public void onCreate() {
        super.onCreate();
        // Module startup completes before any MoEngage setup begins.
        AppModules.start(this);

        // Initialize MoEngage SDK
        String moeAppId = "YOUR_MOENGAGE_APP_ID";

        DataCenter dataCenter = DataCenter.DATA_CENTER_2;

        android.util.Log.i(TAG, "Initializing MoEngage with app ID: " + moeAppId + ", DataCenter: " + dataCenter);

        // The builder is passed unbuilt to the Capacitor initializer, and one drawable fills both
        // notification icon slots.
        MoEInitializer.initialiseDefaultInstance(this, new MoEngage.Builder(this, moeAppId, dataCenter)
                .configureNotificationMetaData(new NotificationConfig(
                        R.drawable.ic_push_icon,
                        R.drawable.ic_push_icon
                ))
        );

        android.util.Log.i(TAG, "MoEngage initialization complete");
    }
}
