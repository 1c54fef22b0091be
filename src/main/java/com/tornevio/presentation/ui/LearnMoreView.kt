/*
 * Inflates the learn-more panel, turns its how-it-works text into linked text, and forwards taps
 * on four views (onboarding, video, FAQ, close) to the matching nullable listener properties. The
 * listeners are read at tap time, so they can be assigned after construction. A tap with no
 * listener set does nothing.
 */
package com.tornevio.presentation.ui

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.tornevio.R
import com.tornevio.databinding.LearnMoreViewBinding
import extensions.from
import textviews.bindLinkedText
import java.util.LinkedHashMap

class LearnMoreView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    var onboardingListener: (() -> Unit)? = null
    var closeListener: (() -> Unit)? = null
    var onVideoClickListener: (() -> Unit)? = null
    var onFaqClickListener: (() -> Unit)? = null

    private val binding: LearnMoreViewBinding =
        LearnMoreViewBinding.inflate(context.from(), this, true)

    init {
        binding.mtvHowItWorks.bindLinkedText(R.string.booking_learn_more_text_1, R.string.booking_learn_more_text)

        with(binding) {
            // Each listener ignores a click that follows the previous one on the same view within 400 ms
            val onboardingClicks = LinkedHashMap<Int, Long>()
            onboarding.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                // The stored time is updated even when a tap is ignored, so a run of quick taps
                // keeps suppressing. Taps at 1000, 1300, 1650 and 2100 ms fire only at 1000 and
                // 2100, because the gaps of 300 and 350 are not over 400 but 450 is.
                if (uptimeMillis - onboardingClicks.getOrDefault(view.id, 0L) > 400L) {
                    onboardingListener?.invoke()
                }
                // Recorded after the check so the comparison uses the previous tap's time. The
                // first tap compares against 0.
                onboardingClicks[view.id] = uptimeMillis
            }
            val videoClicks = LinkedHashMap<Int, Long>()
            video.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                if (uptimeMillis - videoClicks.getOrDefault(view.id, 0L) > 400L) {
                    onVideoClickListener?.invoke()
                }
                videoClicks[view.id] = uptimeMillis
            }
            val faqClicks = LinkedHashMap<Int, Long>()
            faq.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                if (uptimeMillis - faqClicks.getOrDefault(view.id, 0L) > 400L) {
                    onFaqClickListener?.invoke()
                }
                faqClicks[view.id] = uptimeMillis
            }
            val closeClicks = LinkedHashMap<Int, Long>()
            close.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                if (uptimeMillis - closeClicks.getOrDefault(view.id, 0L) > 400L) {
                    closeListener?.invoke()
                }
                closeClicks[view.id] = uptimeMillis
            }
        }
    }
}
