package crash

import logging.Logger

/** Crash reporting: the user id that reports carry, written to the app's log. */
class CrashReporter private constructor() {

    fun setUserId(id: String) {
        Logger.log("crash reporter user id: $id")
    }

    companion object {
        private val instance = CrashReporter()

        fun getInstance(): CrashReporter = instance
    }
}
