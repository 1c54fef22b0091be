package viewmodels

import androidx.activity.ComponentActivity
import java.lang.ref.WeakReference

/** Shared by the sign-in host and its screens: the host attaches itself so the screens can leave it. */
class LoginViewModel {

    private var activity = WeakReference<ComponentActivity>(null)

    fun attach(activity: ComponentActivity) {
        this.activity = WeakReference(activity)
    }
}
