/*
 * Shows an empty-list message with a title and a button. When the view is inflated from XML, the
 * title comes from the EmptyListView title attribute. setDebouncedClickAction routes button clicks
 * through DebouncedClickListener, which drops clicks that come too soon after the previous one.
 */
package com.tornevio.presentation.ui

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tornevio.R
import com.tornevio.databinding.EmptyListViewBinding
import extensions.layoutInflater

class EmptyListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttrs) {

    private val binding = EmptyListViewBinding.inflate(layoutInflater, this)

    init {
        if (attrs != null) {
            context.theme.obtainStyledAttributes(
                attrs, R.styleable.EmptyListView, defStyleAttrs, -1
            ).apply {
                // An unset value becomes an empty title.
                binding.title.text = getString(R.styleable.EmptyListView_title) ?: ""
            }.recycle()
        }

    }

    fun setDebouncedClickAction(action: () -> Unit) {
        // Each call installs a new listener with a fresh map, so earlier click times are forgotten
        // when the action is replaced.
        binding.button.setOnClickListener(
            DebouncedClickListener(
                mutableMapOf(),
                400,
                binding.button, action
            )
        )
    }

    // Runs the action only if the last click on the same view id is older than delayMillis.
    class DebouncedClickListener(
        private val map: MutableMap<Int, Long>,
        private val delayMillis: Long,
        private val view: View,
        private val action: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(clickedView: View) {
            val now = SystemClock.uptimeMillis()
            // A missing id counts as time 0. The time is stored even when the action is skipped,
            // so with a 400 ms delay, clicks at 0, 300 and 600 ms run only the first one: 600
            // minus 300 is not over 400.
            if (now - map.getOrDefault(clickedView.id, 0) > delayMillis) {
                action()
            }
            map[clickedView.id] = now
        }

    }


}
