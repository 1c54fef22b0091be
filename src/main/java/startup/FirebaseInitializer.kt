package startup

import android.content.Context
import com.google.firebase.FirebaseApp

object FirebaseInitializer {
    /** Without the app's Firebase options this logs that it could not start, and the app goes on. */
    fun initialize(context: Context) {
        FirebaseApp.initializeApp(context)
    }
}
