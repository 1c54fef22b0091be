// Stand-in for the MoEngage Capacitor plugin (its native part needs the MoEngage SDK, which is not served
// here): a Capacitor plugin with no methods, so that the Capacitor shell can register it with the bridge.
package com.moengage.capacitor;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "MoECapacitorCore")
public class MoECapacitorCorePlugin extends Plugin {}
