/*
 * Holds the guide's pages sorted by order and publishes the current page with its index.
 * setWalkthroughSteps must come first, since it shows page 0, and next on the last page posts
 * navigationBack instead of moving.
 */
package com.tornevio.presentation.components.onboarding

import androidx.lifecycle.ViewModel
import events.EventChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The quick guide's pages: the one shown with its index; next past the last one leaves. */
class OnboardingViewModel : ViewModel() {

    private var steps: List<WalkthroughStep> = emptyList()
    private val current = MutableStateFlow<Pair<Int, WalkthroughStep>?>(null)
    val state: StateFlow<Pair<Int, WalkthroughStep>?> = current
    val navigationBack = EventChannel<Unit>()

    fun setWalkthroughSteps(steps: List<WalkthroughStep>) {
        this.steps = steps.sortedBy { it.order }
        show(0)
    }

    fun onNextClicked() {
        // With nothing shown, next is index 0; with no steps at all, it posts navigationBack.
        val next = (current.value?.first ?: -1) + 1
        if (next < steps.size) show(next) else navigationBack.postEvent(Unit)
    }

    fun onPreviousClicked() {
        val previous = (current.value?.first ?: 0) - 1
        if (previous >= 0) show(previous)
    }

    private fun show(index: Int) {
        steps.getOrNull(index)?.let { current.value = index to it }
    }
}
