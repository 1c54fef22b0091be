// Stand-in for Google Maps' model classes (play-services-maps is not served here): markers, lines, icons and
// bounds kept in memory as they are given, so the app's map code runs without the map renderer.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap): BitmapDescriptor = BitmapDescriptor(bitmap)
}

open class Cap

class RoundCap : Cap()

class CustomCap(val bitmapDescriptor: BitmapDescriptor) : Cap()

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    fun icon(descriptor: BitmapDescriptor?) = apply { icon = descriptor }
}

/** A marker on a map; [remove] takes it off. */
class Marker internal constructor(options: MarkerOptions, private val onRemove: (Marker) -> Unit) {
    val position: LatLng = options.position ?: throw IllegalArgumentException("no position")
    private var shownIcon: BitmapDescriptor? = options.icon
    val icon get() = shownIcon

    fun setIcon(descriptor: BitmapDescriptor?) {
        shownIcon = descriptor
    }

    fun remove() = onRemove(this)
}

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    var color = 0
        private set

    fun addAll(latLngs: Iterable<LatLng>) = apply { points.addAll(latLngs) }

    fun color(color: Int) = apply { this.color = color }

    fun width(width: Float) = this

    fun zIndex(zIndex: Float) = this

    fun startCap(cap: Cap) = this

    fun endCap(cap: Cap) = this
}

/** A line on a map; [remove] takes it off. */
class Polyline internal constructor(options: PolylineOptions, private val onRemove: (Polyline) -> Unit) {
    var points: List<LatLng> = options.points.toList()
    val color = options.color

    fun remove() = onRemove(this)
}

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    val center get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng) = apply { points += point }

        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "no included points" }
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
            )
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class CameraPosition(val target: LatLng, val zoom: Float)
