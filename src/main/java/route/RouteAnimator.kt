/*
 * Grows a polyline along a route over one second; updateRoute can swap the points mid-run, start
 * always replays from the beginning, and remove stops the animator before taking the line off the
 * map.
 */
package route

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

/** Draws the route as a line that grows from its start to its end. */
class RouteAnimator(
    map: GoogleMap,
    private var route: List<LatLng>,
    options: PolylineOptions,
    interpolator: TimeInterpolator,
    listener: Animator.AnimatorListener
) {
    private val line: Polyline = map.addPolyline(options)
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000L
        this.interpolator = interpolator
        addListener(listener)
        // Reads route on every frame, so a swapped route shows at once; at fraction 0.5 of 10
        // points the line gets the first 5, and never fewer than one unless the route is empty.
        addUpdateListener { line.points = route.take((route.size * it.animatedFraction).toInt().coerceAtLeast(1)) }
    }

    fun updateRoute(route: List<LatLng>) {
        this.route = route
    }

    fun start() {
        animator.cancel()
        animator.start()
    }

    fun remove() {
        animator.cancel()
        line.remove()
    }
}
