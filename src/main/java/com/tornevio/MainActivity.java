/*
 * Hosts the Capacitor bridge activity and adds the MoEngage core plugin so web code can reach it
 * through the bridge.
 */
package com.tornevio;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.moengage.capacitor.MoECapacitorCorePlugin;

public class MainActivity extends BridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Register MoEngage Capacitor plugin before super.onCreate()
        registerPlugin(MoECapacitorCorePlugin.class);
        super.onCreate(savedInstanceState);
    }
}
