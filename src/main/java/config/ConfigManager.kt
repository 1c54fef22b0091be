package config

import androidx.activity.ComponentActivity
import com.tornevio.core.base.helper.inset.InsetHelper

/** Configures an activity's window: its content makes room for the keyboard. */
class ConfigManager {
    fun attach(activity: ComponentActivity) {
        activity.lifecycle.addObserver(InsetHelper(activity.findViewById(android.R.id.content)))
    }
}
