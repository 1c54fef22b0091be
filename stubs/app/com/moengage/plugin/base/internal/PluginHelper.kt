// Stand-in for the MoEngage plug-in base (not served here): remembers the integrations per app id.
package com.moengage.plugin.base.internal

import com.moengage.core.internal.model.IntegrationMeta

object PluginHelper {
    val integrations = mutableMapOf<String, IntegrationMeta>()

    fun addIntegrationMeta(integrationMeta: IntegrationMeta, appId: String) {
        integrations[appId] = integrationMeta
    }
}
