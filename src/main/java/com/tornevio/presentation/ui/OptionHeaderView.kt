/*
 * Header row with an icon, a title, a selection-required alert and an info icon. Icon and title
 * come from the OptionHeader XML attributes at construction. The alert and the info icon are shown
 * or hidden by the two state setters, and setInfoAction wires the info tap.
 */
package com.tornevio.presentation.ui

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.tornevio.R
import com.tornevio.databinding.OptionHeaderViewBinding
import extensions.layoutInflater
import extensions.setVisible
import java.util.LinkedHashMap

class OptionHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val binding: OptionHeaderViewBinding =
        OptionHeaderViewBinding.inflate(layoutInflater, this)

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // Without XML attributes, as when built in code, the icon and title are left as inflated.
        attrs?.run {
            val styledAttributes = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.OptionHeader, defStyle, -1
            )

            // Index 0 holds the icon resource, index 1 the title
            val icon = styledAttributes.getResourceId(0, 0)
            binding.icon.setImageResource(icon)

            // A missing title becomes an empty string rather than null.
            binding.title.text = styledAttributes
                .getString(1)
                .orEmpty()

            // Recycled only after both values are read. The array must not be used after this.
            styledAttributes.recycle()
        }
    }

    fun setAlertState(state: Boolean) {
        binding.mtvSelectionRequired.setVisible(state)
    }

    /**
     * Each call replaces the previous info listener and starts a fresh timing map.
     */
    fun setInfoAction(action: () -> Unit) {
        // Ignores a click that follows the previous one within 400 ms
        val infoClicks = LinkedHashMap<Int, Long>()
        binding.ivInfo.setOnClickListener { view ->
            val uptimeMillis = SystemClock.uptimeMillis()
            if (uptimeMillis - infoClicks.getOrDefault(view.id, 0L) > 400L) {
                action()
            }
            infoClicks[view.id] = uptimeMillis
        }
    }

    fun setInfoState(state: Boolean) {
        binding.ivInfo.setVisible(state)
    }
}
