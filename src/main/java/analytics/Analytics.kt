package analytics

import android.content.Context
import logging.Logger

/** Analytics events, written to the app's log. */
class Analytics private constructor() {

    fun logEvent(context: Context, event: String) {
        Logger.log("analytics event: $event")
    }

    companion object {
        val instance = Analytics()
    }
}
