/*
 * Animates a view's bottom padding between systemBottomInset and the last non-zero IME bottom
 * inset whenever the keyboard is shown or hidden. As a lifecycle observer it registers itself as
 * the view's insets listener on ON_START, removes that listener on ON_STOP, and drops the view on
 * ON_DESTROY. Each insets dispatch stores the IME height before checking visibility, so a show
 * animation uses that dispatch's height.
 */
package com.tornevio.core.base.helper.inset

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import utils.AnimatorUtils

class InsetHelper(private var view: View?) : LifecycleObserver, OnApplyWindowInsetsListener {

    /**
     * Throws once destroy has cleared view, so animation callbacks that run after ON_DESTROY would
     * fail here.
     */
    private val requireView get() = view!!

    private var systemBottomInset = 0
    private var imeInset = 0
    private var imeVisible = false

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        view = null
    }

    private fun animateInsets(visible: Boolean) {
        val duration = 200L
        // Showing runs from systemBottomInset to imeInset and hiding runs back. For example, with
        // an imeInset of 300, showing animates the padding 0 to 300 over 200 ms.
        val from = if (visible) systemBottomInset else imeInset
        val to = if (visible) imeInset else systemBottomInset

        AnimatorUtils.animate(from, to, duration) { newInset ->
            requireView.setPadding(
                requireView.paddingLeft,
                requireView.paddingTop,
                requireView.paddingRight,
                newInset.toInt()
            )
        }
    }

    private fun setInsetsListener(listener: OnApplyWindowInsetsListener?) {
        ViewCompat.setOnApplyWindowInsetsListener(requireView, listener)
    }

    private fun updateImeInset(inset: Int) {
        // Zero is ignored, so the hide animation starts from the last real keyboard height instead
        // of from 0.
        if (inset != 0) imeInset = inset
    }

    private fun updateImeVisible(visible: Boolean) {
        // Repeated dispatches with the same visibility start no animation.
        if (imeVisible != visible) {
            imeVisible = visible
            animateInsets(visible)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun pause() {
        setInsetsListener(null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun start() {
        setInsetsListener(this)
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        updateImeInset(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom)
        updateImeVisible(insets.isVisible(WindowInsetsCompat.Type.ime()))
        // Returns the same insets it received.
        return insets
    }
}
