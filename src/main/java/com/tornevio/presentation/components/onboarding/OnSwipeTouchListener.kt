/*
 * Turns flings on a view into left or right swipe callbacks by passing every touch event to a
 * GestureDetector; subclasses override onSwipeLeft or onSwipeRight.
 */
package com.tornevio.presentation.components.onboarding

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/** Tells horizontal flings apart: a fling to the left calls [onSwipeLeft], to the right [onSwipeRight]. */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val dx = e2.x - (e1 ?: return false).x
            // A fling counts only when it is mostly horizontal, with at least 100 px and 100 px/s
            // along x. For example, dx -150, dy 40 and vx 300 give a left swipe, while dx 80 is
            // refused.
            if (abs(dx) < abs(e2.y - e1.y) || abs(dx) < MIN_DISTANCE || abs(velocityX) < MIN_VELOCITY) return false
            if (dx < 0) onSwipeLeft() else onSwipeRight()
            return true
        }
    })

    override fun onTouch(view: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)

    open fun onSwipeLeft() {}

    open fun onSwipeRight() {}

    private companion object {
        const val MIN_DISTANCE = 100
        const val MIN_VELOCITY = 100
    }
}
