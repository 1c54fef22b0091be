/*
 * Bridges the core SDK's logout-complete callback to the plugin layer: on each logout it wraps the
 * account meta in a LOGOUT_COMPLETE event and passes both to delegateEventToHandler.
 */
package com.moengage.plugin.base.internal

import com.moengage.core.listeners.OnLogoutCompleteListener
import com.moengage.core.model.LogoutData
import com.moengage.plugin.base.internal.model.events.EventType
import com.moengage.plugin.base.internal.model.events.LogoutCompleteEvent

internal open class PluginLogoutListener : OnLogoutCompleteListener {
    override fun logoutComplete(data: LogoutData) {
        delegateEventToHandler(
            data.accountMeta,
            LogoutCompleteEvent(EventType.LOGOUT_COMPLETE, data.accountMeta)
        )
    }
}
