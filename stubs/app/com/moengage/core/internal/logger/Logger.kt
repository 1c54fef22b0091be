// Stand-in for the MoEngage SDK's logger (not served here): writes to the Android log.
package com.moengage.core.internal.logger

import android.util.Log
import com.moengage.core.LogLevel

object Logger {
    fun print(message: () -> String) {
        Log.i("MoEngage", message())
    }

    fun print(level: LogLevel, throwable: Throwable?, message: () -> String) {
        if (level == LogLevel.ERROR) Log.e("MoEngage", message(), throwable) else Log.i("MoEngage", message(), throwable)
    }
}
