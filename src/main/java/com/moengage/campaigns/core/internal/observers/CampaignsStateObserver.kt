/*
 * Reacts to app lifecycle, SDK tracking state and user state notifications for one SDK instance by
 * driving the campaigns module's link handler and repository. Coming to the foreground syncs
 * universal link click data, and going to the background notifies the same per-instance link
 * handler. Disabling the SDK, opting out of data tracking or unregistering the user clears stored
 * campaign data, while de-initialisation drops the handler and repository kept for this instance
 * id. Every action goes through handleForState, so the notification's shouldHandleAsync flag
 * decides whether the work runs on the caller's thread or on the instance's task handler.
 */
package com.moengage.campaigns.core.internal.observers

import android.content.Context
import com.moengage.campaigns.core.internal.repository.CampaignsCoreRepository
import com.moengage.campaigns.core.internal.ulink.UniversalLinkClickHandler
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.BaseData
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.core.internal.notifier.state.SdkTrackingState
import com.moengage.core.internal.notifier.state.SdkTrackingStateData
import com.moengage.core.internal.notifier.state.SdkTrackingStateObserver
import com.moengage.core.internal.notifier.state.UserState
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.notifier.state.UserStateObserver

/**
 * One object implements all three observer interfaces, so the three onStateChange overloads are
 * chosen by the data type passed in.
 */
internal class CampaignsStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : AppStateObserver, SdkTrackingStateObserver, UserStateObserver {

    /**
     * Prefixes every log line written by this observer.
     */
    private val tag = "CAMPAIGNS_CORE_1.4.0_CampaignsStateObserver"

    override fun onStateChange(data: AppStateData) {
        sdkInstance.logger.log {
            "$tag onStateChange() : $data"
        }
        when (data.state) {
            AppState.ON_FOREGROUND -> {
                handleForState(data = data) {
                    UniversalLinkClickHandler.getInstance(sdkInstance)
                        .syncUniversalLinkClickData(context.applicationContext)
                }
            }
            AppState.ON_BACKGROUND -> {
                handleForState(data = data) {
                    UniversalLinkClickHandler.getInstance(sdkInstance)
                        .onAppBackground(context.applicationContext)
                }
            }
        }
    }

    override fun onStateChange(data: SdkTrackingStateData) {
        sdkInstance.logger.log {
            "$tag onStateChange() : "
        }
        when (data.state) {
            // Both states lead to the same action: wiping campaign data held by the repository for
            // this instance.
            SdkTrackingState.SDK_DISABLED, SdkTrackingState.DATA_TRACKING_OPTED_OUT -> {
                handleForState(data = data) {
                    CampaignsCoreRepository.repository(sdkInstance, context).clearData()
                }
            }
            // Any other tracking state is ignored.
            SdkTrackingState.SDK_DE_INITIALISED -> handleForState(data = data) { deInitialiseModule() }
            else -> {
                // no op
            }
        }
    }

    override fun onStateChange(data: UserStateData) {
        sdkInstance.logger.log {
            "$tag onStateChange() : $data"
        }
        when (data.state) {
            UserState.USER_UN_REGISTERED -> handleForState(data = data) {
                CampaignsCoreRepository.repository(sdkInstance, context).clearData()
            }
            else -> {
                // no op
            }
        }
    }

    /**
     * Runs [block] right away, or submits it to the SDK's task handler when [data] asks for async handling.
     */
    private inline fun handleForState(data: BaseData, crossinline block: () -> Unit) {
        // With async handling the block runs later on the task handler, so this method returns
        // before the work has finished.
        if (!data.shouldHandleAsync) {
            block()
            return
        }
        sdkInstance.taskHandler.submitRunnable { block() }
    }

    private fun deInitialiseModule() {
        try {
            sdkInstance.logger.log {
                "$tag deInitialiseModule(): "
            }
            // Both cached objects are removed by the same instance id, with the link handler
            // removed first and then the repository.
            UniversalLinkClickHandler.removeInstance(sdkInstance.instanceMeta.instanceId)
            CampaignsCoreRepository.removeInstance(sdkInstance.instanceMeta.instanceId)
        } catch (t: Throwable) {
            // Any failure is logged at level 1 and swallowed, so it never propagates out of
            // onStateChange.
            sdkInstance.logger.log(1, t) { "$tag deInitialiseModule() : " }
        }
    }
}
