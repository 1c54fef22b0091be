/*
 * Forwards configuration changes to the in-app helper only when the in-app module is present.
 * Otherwise it logs and returns without doing anything.
 */
package com.moengage.capacitor

import com.moengage.core.internal.inapp.InAppManager
import com.moengage.core.internal.logger.Logger
import com.moengage.inapp.MoEInAppHelper

object MoECapacitorHelper {
    private val tag = "MoECapacitorCorePlugin_MoECapacitorHelper"

    fun onConfigurationChanged() {
        Logger.print { "$tag onConfigurationChanged(): " }
        if (!InAppManager.hasModule()) {
            Logger.print { "$tag onConfigurationChanged(): InApp module not found" }
            return
        }
        MoEInAppHelper.getInstance().onConfigurationChanged()
    }
}
