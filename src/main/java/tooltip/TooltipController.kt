package tooltip

import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

class TooltipConfig private constructor(val persistent: Boolean) {
    class Builder {
        private var persistent = false

        /** The tooltip stays until the next one replaces it. */
        fun setPersistent(persistent: Boolean) = apply { this.persistent = persistent }

        fun build() = TooltipConfig(persistent)
    }
}

/** A hint at the bottom of the screen; each one replaces the one before. */
class TooltipController(private val fragment: Fragment, private val config: TooltipConfig) {
    private var shown: Snackbar? = null

    fun show(message: String) {
        shown?.dismiss()
        val duration = if (config.persistent) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG
        shown = Snackbar.make(fragment.requireView(), message, duration).also { it.show() }
    }
}
