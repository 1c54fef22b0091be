package utils

import android.animation.ValueAnimator

object AnimatorUtils {
    /** Animates from [from] to [to] over [duration] ms, handing every frame's value to [onUpdate]. */
    fun animate(from: Int, to: Int, duration: Long, onUpdate: (Number) -> Unit) {
        ValueAnimator.ofInt(from, to).apply {
            this.duration = duration
            addUpdateListener { onUpdate(it.animatedValue as Int) }
        }.start()
    }
}
