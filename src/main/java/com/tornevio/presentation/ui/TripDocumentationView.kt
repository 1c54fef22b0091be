/*
 * Button-like row that shows whether a trip's documentation is done. setView switches the
 * background, the title text, and the tint of the title and both icons. It chooses between a done
 * style in green and a not-done style with a call-to-action title. The view sets its own layout
 * params to fill the parent's width and wrap its height.
 */
package com.tornevio.presentation.ui

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.tornevio.R
import com.tornevio.databinding.TripDocumentationViewBinding
import extensions.layoutInflater

class TripDocumentationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: TripDocumentationViewBinding =
        TripDocumentationViewBinding.inflate(layoutInflater, this, true)

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
    }

    fun setView(documentationDone: Boolean?) {
        binding.apply {
            // Only true selects the done style. False and null both show the not-done call to
            // action.
            when (documentationDone) {
                true -> {
                    // Both branches set the same five properties, so calling setView again with a
                    // different value fully replaces the previous look.
                    root.setBackgroundResource(R.drawable.bg_documentation_done_button)
                    title.text = resources.getString(R.string.app_mytrips_documentation_title)
                    title.setTextColor(ContextCompat.getColor(context, R.color.green))
                    startIcon.setColorFilter(ContextCompat.getColor(context,R.color.green))
                    endIcon.setColorFilter(ContextCompat.getColor(context,R.color.green))
                }
                else -> {
                    root.setBackgroundResource(R.drawable.bg_documentation_not_done_button)
                    title.text = resources.getString(R.string.app_mytrips_documentation_cta)
                    title.setTextColor(ContextCompat.getColor(context, R.color.documentation_not_done_color))
                    startIcon.setColorFilter(ContextCompat.getColor(context, R.color.documentation_not_done_color))
                    endIcon.setColorFilter(ContextCompat.getColor(context, R.color.documentation_not_done_color))
                }
            }
        }
    }

}
