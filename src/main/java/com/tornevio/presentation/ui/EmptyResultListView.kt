/*
 * Gives the same empty-state behaviour as EmptyListView but with its own binding. The title is
 * read from the EmptyListView styleable by index, and the button gets a 400 ms debounce through
 * its own nested DebouncedClickListener.
 */
package com.tornevio.presentation.ui

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tornevio.R
import com.tornevio.databinding.EmptyResultListViewBinding
import extensions.layoutInflater

class EmptyResultListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttrs) {

    private val binding = EmptyResultListViewBinding.inflate(layoutInflater, this)

    init {
        if (attrs != null) {
            // apply returns the TypedArray itself, so recycle runs only after the title has been
            // read.
            context.theme.obtainStyledAttributes(
                attrs, R.styleable.EmptyListView, defStyleAttrs, -1
            ).apply {
                // Index 0 is the first attribute in the R.styleable.EmptyListView array. If that
                // attribute is unset, the title is empty.
                binding.title.text = getString(0) ?: ""
            }.recycle()
        }

    }

    fun setDebouncedClickAction(action: () -> Unit) {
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
            // The comparison is strict, so a click exactly 400 ms after the last one is skipped.
            // Its time is still stored, which pushes the next allowed click a further 400 ms out.
            if (now - map.getOrDefault(clickedView.id, 0) > delayMillis) {
                action()
            }
            map[clickedView.id] = now
        }

    }


}
