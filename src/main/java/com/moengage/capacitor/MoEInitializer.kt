package com.moengage.capacitor

import android.app.Application
import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.MoEngage
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.IntegrationMeta
import com.moengage.core.model.SdkState
import com.moengage.plugin.base.internal.PluginHelper
import com.moengage.plugin.base.internal.PluginInitializer

@Suppress("unused", "MemberVisibilityCanBePrivate")
object MoEInitializer {

    private val tag = "MoECapacitorCorePlugin_MoEInitializer"

    /**
     * Initialize MoEngage SDK with provided builder
     *
     * @param context Context
     * @param builder MoEngage
     */
    @JvmStatic
    fun initialiseDefaultInstance(context: Context, builder: MoEngage.Builder) {
        // Failures are logged and never reach the caller.
        try {
            Logger.print { "$tag initialiseDefaultInstance(): Initialising MoEngage SDK" }
            // The integration meta goes straight into initialize, so this path needs no separate
            // addIntegrationMeta call.
            PluginInitializer.initialize(builder, IntegrationMeta("capacitor", "7.0.0"), SdkState.ENABLED)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag initialiseDefaultInstance(): " }
        }
    }

    /**
     * This method is used to initialize SDK with provided [SdkState].
     *
     * For initialising MoEngage SDK with [SdkState.ENABLED] use initialiseDefaultInstance(context, builder)
     *
     * @param context application Context.
     * @param builder MoEngage instance initialization builder.
     * @param sdkState [SdkState] define the state of SDK.
     */
    @JvmStatic
    fun initialiseDefaultInstance(context: Context, builder: MoEngage.Builder, sdkState: SdkState) {
        try {
            Logger.print { "$tag initialiseDefaultInstance(): Initialising MoEngage SDK with state: $sdkState" }
            // Same as the enabled-only overload, except the caller chooses the SDK state.
            PluginInitializer.initialize(builder, IntegrationMeta("capacitor", "7.0.0"), sdkState)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag initialiseDefaultInstance(): " }
        }
    }

    /**
     * Initialize MoEngage SDK
     *
     * @param application application context
     * @param sdkState sdkState state of SDK modules
     */
    @JvmStatic
    @JvmOverloads
    fun initialiseDefaultInstance(application: Application, sdkState: SdkState? = null) {
        try {
            Logger.print { "$tag initialiseDefaultInstance(): Initialising MoEngage SDK with file based configuration" }
            // File-based configuration passes no integration meta to initialize. A null app id
            // ends the call without adding integration meta.
            val appId = PluginInitializer.initialize(application, null, sdkState) ?: return
            addIntegrationMeta(application, appId)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag initialiseDefaultInstance(): " }
        }
    }

    /**
     * Runs on the shared executor, so the meta may be added after initialiseDefaultInstance has
     * returned.
     */
    private fun addIntegrationMeta(context: Context, appId: String) {
        GlobalResources.executor.execute {
            Logger.print { "$tag addIntegrationMeta(): Add Integration Meta for AppId : $appId" }
            PluginHelper.addIntegrationMeta(
                IntegrationMeta("capacitor", "7.0.0"),
                appId,
            )
        }
    }
}
