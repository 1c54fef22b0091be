package com.tornevio.presentation.utils.helper.google.map

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.tornevio.domain.model.DestinationLocationModel
import holder.ValueHolder
import item.DestinationItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import permission.lacksLocationPermission
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

class MapViewHelper constructor(
    private val scope: CoroutineScope,
    private val mapState: StateFlow<ValueHolder<GoogleMap>>,
) {

    private var destinationMarker: Marker? = null
    private var routeLine: Polyline? = null

    // Runs the block with the current map holder; the map inside may still be null.
    private fun runOnMap(block: suspend (ValueHolder<GoogleMap>) -> Unit) {
        // The holder is read when the coroutine runs, so a call made before the map is set finds a
        // null map and does nothing.
        scope.launch { block(mapState.value) }
    }

    /**
     * Suspends until getMapAsync delivers the map; the callback resumes the coroutine once with
     * it.
     */
    suspend fun awaitMap(mapView: MapView): GoogleMap = suspendCoroutine { continuation ->
        mapView.getMapAsync(MapReadyCallback(continuation))
    }

    fun showDestination(
        destination: DestinationLocationModel?,
        animate: Boolean,
        moveCamera: Boolean,
    ) = runOnMap {
        // A null destination leaves any existing marker in place.
        if (destination != null) {
            showItem(DestinationItem(destination), animate, moveCamera)
        }
    }

    fun showRoute(
        from: DestinationLocationModel?,
        to: DestinationLocationModel?,
    ) = runOnMap { holder ->
        if (from != null && to != null) {
            holder.value?.let { map ->
                clearRoute()
                drawRoute(map, buildRoutePoints(from.latLng, to.latLng))
            }
        }
    }

    fun enableMyLocation(context: Context) = runOnMap { holder ->
        if (lacksLocationPermission(context)) return@runOnMap
        holder.value?.let { map ->
            map.j(true)
            moveToLastLocation(map, context)
        }
    }

    /**
     * Padding is in pixels, in left, top, right, bottom order.
     */
    fun applyMapPadding() = runOnMap { holder ->
        holder.value?.setPadding(0, 0, 10, 16)
    }

    // Emits the map together with the latest items, once the map is available.
    fun <T> mapWithItems(items: Flow<List<T>>): Flow<Pair<GoogleMap, List<T>>> =
        TransformFlow(FilterNonNullFlow(combine(mapState, items) { holder, list -> holder.value to list }))

    fun <T> mapWithDestinations(items: Flow<List<T>>): Flow<Pair<GoogleMap, List<T>>> =
        TransformFlowAlt(NonNullFilterFlow(combine(mapState, items) { holder, list -> holder.value to list }))

    /**
     * Does nothing when no route is drawn, so repeated calls are harmless.
     */
    fun clearRoute() {
        routeLine?.remove()
        routeLine = null
    }

    private fun showItem(item: DestinationItem, animate: Boolean, moveCamera: Boolean) {
        // If the map is not ready, the destination is dropped rather than queued.
        val map = mapState.value.value ?: return
        // Removing the old marker keeps at most one destination marker on the map.
        destinationMarker?.remove()
        destinationMarker = map.addMarker(MarkerOptions().position(item.position))
        if (moveCamera) {
            val update = CameraUpdateFactory.newLatLng(item.position)
            if (animate) map.animateCamera(update) else map.moveCamera(update)
        }
    }

    /**
     * The route is a straight two-point line from start to end.
     */
    private fun buildRoutePoints(from: LatLng, to: LatLng): List<LatLng> = listOf(from, to)

    private fun drawRoute(map: GoogleMap, points: List<LatLng>) {
        routeLine = map.addPolyline(PolylineOptions().addAll(points))
    }

    @SuppressLint("MissingPermission")
    private fun moveToLastLocation(map: GoogleMap, context: Context) {
        LocationServices.getFusedLocationProviderClient(context).lastLocation
            .addOnSuccessListener { location ->
                if (location != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
                }
            }
    }

    class NoOpAnimatorListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animator: Animator) {
        }

        override fun onAnimationCancel(animator: Animator) {
        }

        override fun onAnimationStart(animator: Animator) {
        }

        override fun onAnimationRepeat(animator: Animator) {}
    }

    class TransformCollector<A : Any, B>(private val collector: FlowCollector<Pair<A, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            // The !! holds only because the wrapped flow has already dropped pairs with a null
            // map; applying this before that filter would throw on the first emission.
            collector.emit(value.first!! to value.second)
        }
    }

    class FilterNonNullCollector<A : Any, B>(private val collector: FlowCollector<Pair<A?, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            // Pairs whose map is still null are dropped, so collectors see nothing until the map
            // exists.
            when (value.first) {
                null -> {
                }
                else -> collector.emit(value)
            }
        }
    }

    class TransformFlow<A : Any, B>(private val flow: Flow<Pair<A?, B>>) :
        Flow<Pair<A, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A, B>>) {
            flow.collect(TransformCollector(collector))
        }
    }

    class FilterNonNullFlow<A : Any, B>(private val flow: Flow<Pair<A?, B>>) :
        Flow<Pair<A?, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A?, B>>) {
            flow.collect(FilterNonNullCollector(collector))
        }
    }

    class TransformCollectorAlt<A : Any, B>(private val collector: FlowCollector<Pair<A, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            // The !! relies on NonNullFilterFlow having removed null maps upstream.
            collector.emit(value.first!! to value.second)
        }
    }

    class TransformFlowAlt<A : Any, B>(private val flow: Flow<Pair<A?, B>>) :
        Flow<Pair<A, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A, B>>) {
            flow.collect(TransformCollectorAlt(collector))
        }
    }

    class FilterNullableCollector<A : Any, B>(private val collector: FlowCollector<Pair<A?, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            when (value.first) {
                null -> {}
                else -> collector.emit(value)
            }
        }
    }

    class FilterNullableFlow<A : Any, B>(private val flow: Flow<Pair<A?, B>>) :
        Flow<Pair<A?, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A?, B>>) {
            flow.collect(FilterNullableCollector(collector))
        }
    }


    class NonNullFilterFlow<A : Any, B>(private val flow: Flow<Pair<A?, B>>) :
        Flow<Pair<A?, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A?, B>>) {
            flow.collect(NonNullFilterCollector(collector))
        }
    }

    class NonNullFilterCollector<A : Any, B>(private val collector: FlowCollector<Pair<A?, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            when (value.first) {
                null -> {
                }
                else -> collector.emit(value)
            }
        }
    }

    class MapReadyCallback(private val continuation: Continuation<GoogleMap>) :
        OnMapReadyCallback {
        override fun onMapReady(map: GoogleMap) {
            continuation.resumeWith(Result.success(map))
        }
    }
}
