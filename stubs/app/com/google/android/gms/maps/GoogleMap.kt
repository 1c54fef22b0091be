// Stand-in for Google Maps (play-services-maps is not served here and needs Google Play services to draw):
// the map keeps its markers, lines and camera in memory and calls back at once, so the app's map code runs.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.pow

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

/** The map's view: it hands its one map to every [getMapAsync] at once, and draws its lines and markers plainly. */
class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val map = GoogleMap()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }

    init {
        setWillNotDraw(false)
    }

    /**
     * Google Maps calls back later, on the main thread, once the map is ready; this one calls back
     * before getMapAsync returns.
     */
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)

    /** Where [point] is on the view: the camera's target in the middle, 256 pixels for the world at zoom 0. */
    private fun place(point: LatLng): PointF {
        // Latitude is scaled linearly, like longitude, unlike the Mercator projection Google Maps
        // draws, which stretches toward the poles.
        val scale = 256 * 2.0.pow(map.cameraPosition.zoom.toDouble()) / 360
        val target = map.cameraPosition.target
        return PointF(
            (width / 2 + (point.longitude - target.longitude) * scale).toFloat(),
            (height / 2 - (point.latitude - target.latitude) * scale).toFloat()
        )
    }

    override fun onDraw(canvas: Canvas) {
        map.polylines.forEach { line ->
            paint.color = line.color
            line.points.zipWithNext { a, b -> place(a) to place(b) }.forEach { (a, b) -> canvas.drawLine(a.x, a.y, b.x, b.y, paint) }
        }
        map.markers.forEach { marker ->
            val at = place(marker.position)
            marker.icon?.bitmap?.let { canvas.drawBitmap(it, at.x - it.width / 2, at.y - it.height / 2, null) }
        }
    }

    /**
     * These do nothing here, unlike the real MapView, which must be given its activity's lifecycle
     * calls.
     */
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float?)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)

    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(bounds.center, zoomFor(bounds))

    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, width: Int, height: Int, padding: Int) = newLatLngBounds(bounds, padding)

    /** The zoom at which the bounds' larger side spans about a screen (zoom 0 shows 360 degrees). */
    private fun zoomFor(bounds: LatLngBounds): Float {
        val span = max(bounds.northeast.latitude - bounds.southwest.latitude, bounds.northeast.longitude - bounds.southwest.longitude)
        return if (span <= 0.0) 15f else (ln(360.0 / span) / ln(2.0)).toFloat().coerceIn(0f, 21f)
    }
}

class UiSettings {
    var isZoomControlsEnabled = true
    var isCompassEnabled = false
    var isMapToolbarEnabled = true
}

class GoogleMap internal constructor() {
    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    val uiSettings = UiSettings()
    var isMyLocationEnabled = false

    /** What the map shows now. */
    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    var padding = IntArray(4)
        private set

    private var cameraIdleListener: OnCameraIdleListener? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var mapClickListener: OnMapClickListener? = null

    fun addMarker(options: MarkerOptions): Marker = Marker(options) { markers.remove(it) }.also { markers += it }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(options) { polylines.remove(it) }.also { polylines += it }

    fun clear() {
        markers.clear()
        polylines.clear()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom ?: cameraPosition.zoom)
        // The idle listener runs inside this call, rather than after the camera comes to rest.
        cameraIdleListener?.onCameraIdle()
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    /**
     * The duration is ignored and onFinish runs at once, with no animation.
     */
    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        moveCamera(update)
        callback?.onFinish()
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = intArrayOf(left, top, right, bottom)
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    /** A tap on [marker], as the user's finger would give it. */
    fun click(marker: Marker): Boolean = markerClickListener?.onMarkerClick(marker) ?: false
}
