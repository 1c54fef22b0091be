package config

import androidx.annotation.DrawableRes
import androidx.annotation.MenuRes
import com.tornevio.R

/**
 * How the toolbar helper sets up a screen's toolbar: whether it shows the back icon, which icon,
 * and whether a click on it goes to the helper's navigation events instead of up the graph.
 */
class HostConfig private constructor(
    private val backIcon: Boolean,
    @DrawableRes private val iconRes: Int,
    private val closing: Boolean,
    private val elevated: Boolean
) {

    /** No screen puts a menu on its toolbar. */
    @MenuRes
    fun menuRes(): Int? = null

    fun hasNavigationIcon(): Boolean = backIcon

    @DrawableRes
    fun navigationIconRes(): Int = iconRes

    fun emitsNavigation(): Boolean = closing

    /** Raises the toolbar above the content. */
    fun isElevated(): Boolean = elevated

    class Builder {
        private var enabled = false
        @DrawableRes
        private var icon = R.drawable.ic_arrow_back
        private var closing = false
        private var elevated = false

        /** Shows the back icon. */
        fun setEnabled(enabled: Boolean) = apply { this.enabled = enabled }

        fun withIcon(@DrawableRes icon: Int) = apply { this.icon = icon }

        /** Sends clicks on the back icon to the helper's navigation events. */
        fun withClosing(closing: Boolean) = apply { this.closing = closing }

        fun setHostElevation(elevated: Boolean) = apply { this.elevated = elevated }

        fun build() = HostConfig(enabled, icon, closing, elevated)
    }

    companion object {
        fun build(block: Builder.() -> Unit): HostConfig = Builder().apply(block).build()
    }
}
