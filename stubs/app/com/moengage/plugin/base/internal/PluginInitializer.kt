// Stand-in for the MoEngage plug-in base (not served here): starts the SDK stand-in with a builder.
package com.moengage.plugin.base.internal

import android.app.Application
import com.moengage.core.MoEngage
import com.moengage.core.internal.model.IntegrationMeta
import com.moengage.core.model.SdkState

object PluginInitializer {
    fun initialize(builder: MoEngage.Builder, integrationMeta: IntegrationMeta, sdkState: SdkState) {
        if (sdkState == SdkState.ENABLED) MoEngage.initialise(builder)
        PluginHelper.addIntegrationMeta(integrationMeta, builder.appId)
    }

    /** File-based configuration: this stand-in has none, so there is no app id. */
    fun initialize(application: Application, integrationMeta: IntegrationMeta?, sdkState: SdkState?): String? = null
}
