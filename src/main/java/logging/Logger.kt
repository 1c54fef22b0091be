package logging

import android.util.Log

/** The app's debug log (tag "Tornevio"). */
object Logger {
    const val TAG = "Tornevio"

    fun log(message: String) {
        Log.d(TAG, message)
    }
}
