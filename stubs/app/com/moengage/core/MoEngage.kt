// Stand-in for the MoEngage SDK (a marketing service, not served here): keeps the configuration it is
// started with, so the app's start runs.
package com.moengage.core

import android.app.Application
import com.moengage.core.config.NotificationConfig

enum class DataCenter { DATA_CENTER_1, DATA_CENTER_2, DATA_CENTER_3, DATA_CENTER_4 }

enum class LogLevel { ERROR, WARN, INFO, DEBUG, VERBOSE }

class MoEngage private constructor(val builder: Builder) {

    class Builder(val application: Application, val appId: String, val dataCenter: DataCenter) {
        var notificationConfig: NotificationConfig? = null
            private set

        fun configureNotificationMetaData(config: NotificationConfig): Builder = apply { notificationConfig = config }
    }

    companion object {
        /** The instance the last initialisation made, null before any. */
        @Volatile
        var instance: MoEngage? = null
            private set

        internal fun initialise(builder: Builder): MoEngage = MoEngage(builder).also { instance = it }
    }
}
