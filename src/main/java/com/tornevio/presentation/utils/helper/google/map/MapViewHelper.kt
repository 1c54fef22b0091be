/*
 * Drives a Google MapView used to pick pickup and drop-off spots. bind stores the view and takes
 * the lifecycle scope of its view-tree owner; setupMap then waits for getMapAsync and publishes
 * the GoogleMap into mapState. Many public calls collect mapFlow and act once a map is present:
 * they rebuild a ClusterManager of spot items, clear and refill the map, place pickup and drop-off
 * markers, frame the camera, and draw a curved route with a black overlay animated by a
 * RouteAnimator. Cluster item taps go out through two NullableStateFlow selection streams, and
 * markers, polylines, the animator and the current selection live in mutable fields shared by
 * these paths. The required order is bind, then create with the saved Bundle, then the lifecycle
 * events forwarded to the MapView; small Flow and FlowCollector classes at the end pair the map
 * with item lists and drop pairs that have no map yet.
 */
package com.tornevio.presentation.utils.helper.google.map

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CustomCap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.tornevio.R
import com.tornevio.domain.model.DestinationLocationModel
import com.tornevio.presentation.type.OffersType
import extensions.dpToPx
import extensions.isNotNull
import extensions.isNull
import extensions.collectIn
import graphics.bitmapFromDrawable
import holder.ValueHolder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import mapper.OffersTypeMapper
import mapping.IProvideMapViewHelper
import mapping.SpotClusterItem
import mapping.SpotClusterRenderer
import permission.lacksLocationPermission
import route.RouteAnimator
import state.NullableStateFlow

/**
 * Lifecycle observer that forwards start, resume, pause, stop and destroy to the bound MapView.
 * bind() must run before any lifecycle event or public call, because mapView and requireScope throw when
 * nothing is bound.
 */
class MapViewHelper constructor(
    private var scope: CoroutineScope? = null,
    private val mapState: NullableStateFlow<GoogleMap> = NullableStateFlow(),
) : LifecycleObserver, IProvideMapViewHelper {

    /**
     * Bottom padding stored by updateMapPadding. Only fitRouteBounds reads it, and it falls back
     * to 0 while nothing has been stored.
     */
    private var mapPadding: Int? = null
    /**
     * Set by bind. The mapView getter throws a NullPointerException while this is still null.
     */
    private var boundMapView: MapView? = null
    /**
     * A new manager replaces this one on every emission handled by showClusters or
     * showRouteClusters. addClusterItem and the clearItems calls do nothing while it is null.
     */
    private var clusterManager: ClusterManager<SpotClusterItem>? = null
    /**
     * Holds the marker for the selected cluster item (selectItem) or for showDestination. Other
     * code replaces, removes or re-icons it.
     */
    private var destinationMarker: Marker? = null
    /**
     * Set by selectItem and updateSelection and reset by clearPickupMarker. updateSelection
     * compares against it to decide whether the previous item must go back into the clusters.
     */
    private var selectedItem: SpotClusterItem? = null
    /**
     * Marker added by addLocationMarker. The previous one is removed first, so that method keeps
     * at most one of these on the map.
     */
    private var pickupMarker: Marker? = null
    private var clusterRenderer: SpotClusterRenderer? = null
    private var routeArcPolyline: Polyline? = null
    /**
     * strokePolyline and polyline are reassigned by updateRouteLines on every route and removed
     * from the map by clearRoute.
     */
    private var strokePolyline: Polyline? = null
    /**
     * Created once by createRouteAnimatorIfNeeded and reused for later routes until clearRoute
     * removes it and sets it to null.
     */
    private var animator: RouteAnimator? = null
    private var polyline: Polyline? = null
    /**
     * Drop-off marker placed by updateSelection. Each call removes the old one before adding a new
     * one.
     */
    private var returnMarker : Marker? = null

    // Emits the map once it is ready
    private val mapFlow = mapState
    /**
     * Straight two-point line drawn by showRoute. clearRoute removes it and resets the field.
     */
    private var routeLine: Polyline? = null

    /**
     * These icons are built lazily from mapView.context, so the first access must come after bind.
     * Each is null when the drawable cannot be loaded, because createBitmapDescriptor returns null
     * in that case.
     */
    private val pickupIcon by lazy { createBitmapDescriptor(R.drawable.ic_pin_pickup_standard) }

    private val selectedPickupIcon by lazy { createBitmapDescriptor(R.drawable.ic_pin_pickup_selected) }

    private val selectedDropoffIcon by lazy { createBitmapDescriptor(R.drawable.ic_pin_dropoff_selected) }

    private val routeStartIcon by lazy { createBitmapDescriptor(R.drawable.bg_marker_route_start) }

    private val routeEndIcon by lazy { createBitmapDescriptor(R.drawable.bg_marker_route_end) }

    /**
     * selectionFlow receives taps made while clusters are shown location-only; spotSelectionFlow
     * receives taps in the other mode. onResume resets both to null.
     */
    private val selectionFlow = NullableStateFlow<DestinationLocationModel>()
    private val spotSelectionFlow = NullableStateFlow<DestinationLocationModel>()

    /**
     * fitMarkersInView and fitRouteMarkersInView replace its contents with the latest spot list on
     * each run.
     */
    private val shownSpots = ArrayList<DestinationLocationModel>()

    /**
     * Empty listener handed to every RouteAnimator created by createRouteAnimator.
     */
    private var animatorListener: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {}

    /**
     * Both values come from the display metrics of the whole screen, not from the laid-out size of
     * the view. They are read fresh on every access.
     */
    private val mapHeight get() = mapView.context.resources.displayMetrics.heightPixels
    private val mapWidth get() = mapView.context.resources.displayMetrics.widthPixels

    /**
     * Both getters use !!. Any use before bind has set the view and the scope throws a
     * NullPointerException.
     */
    private val mapView: MapView get() = boundMapView!!
    private val requireScope get() = scope!!

    /**
     * Only OFFER_TYPE_1_EURO gets its own drawable; every other mapped type and any unmapped value
     * fall through to the standard drop-off pin. Unlike the lazy icons, this builds a new bitmap
     * on every call.
     */
    private fun createDropoffIcon(model: DestinationLocationModel): BitmapDescriptor =
        when (OffersTypeMapper.fromValue(model.offerType)) {
            OffersType.OFFER_TYPE_1_EURO ->
                BitmapDescriptorFactory.fromBitmap(bitmapFromDrawable(R.drawable.ic_pin_dropoff_1euro, mapView.context))
            OffersType.OFFER_TYPE_SPECIAL ->
                BitmapDescriptorFactory.fromBitmap(bitmapFromDrawable(R.drawable.ic_pin_dropoff_standard, mapView.context))
            OffersType.OFFER_TYPE_EXPRESS ->
                BitmapDescriptorFactory.fromBitmap(bitmapFromDrawable(R.drawable.ic_pin_dropoff_standard, mapView.context))
            OffersType.OFFER_TYPE_STANDARD ->
                BitmapDescriptorFactory.fromBitmap(bitmapFromDrawable(R.drawable.ic_pin_dropoff_standard, mapView.context))
            else ->
                BitmapDescriptorFactory.fromBitmap(bitmapFromDrawable(R.drawable.ic_pin_dropoff_standard, mapView.context))
        }

    /**
     * Resets both selection flows to null before resuming the view, so collectors see no selection
     * left over from before the pause.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        selectionFlow.update(null)
        spotSelectionFlow.update(null)
        mapView.onResume()
    }

    /**
     * Start, stop, pause and destroy are passed straight through. MapView expects its host to
     * forward these lifecycle calls for rendering to work.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        mapView.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        mapView.onStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        mapView.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        mapView.onDestroy()
    }

    /**
     * Waits for a map, then asks the fused location client for the last known location. A non-null
     * result moves the camera there at zoom 12 without animation, while a null result leaves the
     * camera where it is.
     */
    override fun moveToCurrentLocation(context: Context) {
        requireScope.collectIn(mapFlow) { holder ->
            holder.get()?.let { requestLastLocation(it, context) }
        }
    }

    override fun spotSelections(): NullableStateFlow<DestinationLocationModel> = spotSelectionFlow

    override fun locationSelections(): NullableStateFlow<DestinationLocationModel> = selectionFlow

    /**
     * The view is stored before the scope is resolved. The lifecycle scope comes from the
     * view-tree owner, so the view must already be attached under a LifecycleOwner; otherwise an
     * Exception is thrown and boundMapView stays set with no scope. setupMap runs only on success.
     */
    override fun bind(mapView: MapView) {
        boundMapView = mapView
        mapView.findViewTreeLifecycleOwner()?.lifecycleScope?.let { coroutineScope ->
            scope = coroutineScope
            setupMap()
        } ?: throw Exception("No coroutine context")
    }

    /**
     * Clears every marker, polyline and cluster marker drawn on the map. Fields such as
     * pickupMarker, destinationMarker and the route polylines still point at the removed objects
     * afterwards.
     */
    override fun resetMap() {
        requireScope.collectIn(mapFlow) { holder ->
            holder.get()?.clear()
        }
    }

    /**
     * Forwards the saved state to MapView.onCreate. It must follow bind because mapView needs a
     * bound view, and it returns this so calls can be chained.
     */
    override fun create(bundle: Bundle?): MapViewHelper {
        mapView.onCreate(bundle)
        return this
    }

    /**
     * Only stores the value. It takes effect the next time fitRouteBounds sets the map padding.
     */
    override fun updateMapPadding(bottomPadding: Int) {
        mapPadding = bottomPadding
    }

    /**
     * The map flow is combined with a one-value flow of spots, and the filter holds everything
     * back until a map exists. Each emission builds a fresh ClusterManager and renderer, with
     * isRoute passed as the renderer flag and as isLocationOnly. The manager is registered as the
     * camera-idle listener so clusters are recomputed whenever the camera stops. The click
     * handlers are then wired before showSpots draws the items.
     */
    override fun showClusters(context: Context, spots: List<DestinationLocationModel>, isRoute: Boolean, deliveryAddressSelected: DestinationLocationModel?, pickupAddressSelected: DestinationLocationModel?, animate: Boolean, areMarkersInPolyline: Boolean) {
        val coroutineScope = requireScope
        val mapWithSpots = combine(mapFlow, flowOf(spots)) { holder, items -> holder to items }
            .filter { it.first.get() != null }
            .map { it.first.get()!! to it.second }
        coroutineScope.collectIn(mapWithSpots) { mapAndSpots ->
            clusterManager = ClusterManager(context, mapAndSpots.first)
            val manager = clusterManager ?: return@collectIn
            clusterRenderer = SpotClusterRenderer(context, mapAndSpots.first, manager, isRoute)
            clusterManager?.setRenderer(clusterRenderer)
            mapAndSpots.first.setOnCameraIdleListener(clusterManager)
            clusterManager?.setOnClusterItemClickListener { item ->
                onClusterItemClick(isRoute, areMarkersInPolyline, mapAndSpots, item)
            }
            clusterManager?.setOnClusterClickListener { cluster ->
                onClusterClick(mapAndSpots, cluster)
            }

            // showSpots starts its own collection of mapFlow instead of reusing mapAndSpots.first,
            // so the drawing runs in a separate coroutine.
            showSpots(mapAndSpots.second, isRoute, deliveryAddressSelected, pickupAddressSelected, animate, areMarkersInPolyline)
        }
    }

    /**
     * Same wiring as showClusters, with isLocationOnly as the renderer flag. It ends in
     * showRouteSpots, which frames the camera with fixed zoom-9 moves instead of fitted bounds.
     */
    override fun showRouteClusters(context: Context, spots: List<DestinationLocationModel>, isLocationOnly: Boolean, deliveryAddressSelected: DestinationLocationModel?, pickupAddressSelected: DestinationLocationModel?, animate: Boolean, areMarkersInPolyline: Boolean) {
        val coroutineScope = requireScope
        val mapWithSpots = combine(mapFlow, flowOf(spots)) { holder, items -> holder to items }
            .filter { it.first.get() != null }
            .map { it.first.get()!! to it.second }
        coroutineScope.collectIn(mapWithSpots) { mapAndSpots ->
            clusterManager = ClusterManager(context, mapAndSpots.first)
            val manager = clusterManager ?: return@collectIn
            clusterRenderer = SpotClusterRenderer(context, mapAndSpots.first, manager, isLocationOnly)
            clusterManager?.setRenderer(clusterRenderer)
            mapAndSpots.first.setOnCameraIdleListener(clusterManager)
            clusterManager?.setOnClusterItemClickListener { item ->
                onClusterItemClick(isLocationOnly, areMarkersInPolyline, mapAndSpots, item)
            }
            clusterManager?.setOnClusterClickListener { cluster ->
                onClusterClick(mapAndSpots, cluster)
            }

            showRouteSpots(mapAndSpots.second, isLocationOnly, deliveryAddressSelected, pickupAddressSelected, animate, areMarkersInPolyline)
        }
    }

    // The selected model is emitted and then reset so it is delivered only once
    private fun onClusterItemClick(
        isLocationOnly: Boolean,
        areMarkersInPolyline: Boolean,
        mapAndSpots: Pair<GoogleMap, List<DestinationLocationModel>>,
        item: SpotClusterItem
    ): Boolean {
        // In location-only mode the camera stays where it is. Otherwise it animates to the item
        // while keeping the current zoom. In both cases selectItem then adds a highlighted pickup
        // marker at the item.
        if (isLocationOnly) {
            locationSelections().update(item.model)
            locationSelections().update(null)
            selectItem(item, true, areMarkersInPolyline)
        } else {
            moveCameraTo(mapAndSpots.first, UpdateType.ANIMATE, item.position, mapAndSpots.first.cameraPosition.zoom)
            spotSelections().update(item.model)
            spotSelections().update(null)
            selectItem(item, false, areMarkersInPolyline)
        }
        // Returning true marks the click as handled, so the clustering library skips its default
        // marker behaviour.
        return true
    }

    private fun onClusterClick(
        mapAndSpots: Pair<GoogleMap, List<DestinationLocationModel>>,
        cluster: Cluster<SpotClusterItem>
    ): Boolean {
        // Frames every item of the tapped cluster with 120 px of padding over 700 ms. A cluster
        // item whose model lacks latitude or longitude throws at the !! here.
        val builder = LatLngBounds.builder()
        for (item in cluster.items) {
            builder.include(LatLng(item.model.latitude!!, item.model.longitude!!))
        }
        mapAndSpots.first.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 120), 700, null)
        clearSelection()
        // true consumes the cluster click so the library does not run its own handling.
        return true
    }

    /**
     * Removes the location marker, empties the cluster manager, clears the map and removes the
     * selection marker, in that order. If any step throws, the exception is swallowed and the
     * steps after it are skipped.
     */
    override fun clearMap() {
        requireScope.collectIn(mapFlow) { holder ->
            try {
                clearPickupMarker()
                clusterManager?.clearItems()
                holder.get()?.clear()
                destinationMarker?.remove()
                destinationMarker = null
            } catch (e: Exception) {
            }
        }
    }

    override fun drawRoute(deliveryAddressSelected: DestinationLocationModel?, pickupAddressSelected: DestinationLocationModel?) {
        requireScope.collectIn(mapFlow) { holder ->
            val map = holder.get() ?: return@collectIn
            // The delivery point is passed as the route start and the pickup point as its end. If
            // either lacks coordinates, buildRoutePoints returns null and updateRoute clears the
            // route instead.
            updateRoute(map, buildRoutePoints(deliveryAddressSelected?.latLng, pickupAddressSelected?.latLng))
        }
    }

    /**
     * Places a drop-off-style marker with the flag inverted. A true areMarkersInPolyline gets the
     * offer-type icon from createDropoffIcon, and a false one gets selectedDropoffIcon.
     */
    override fun addLocationMarker(currentLocation: DestinationLocationModel, animate: Boolean, areMarkersInPolyline: Boolean) {
        requireScope.collectIn(mapFlow) { holder ->
            val map = holder.get() ?: return@collectIn
            pickupMarker?.remove()
            pickupMarker = addDropoffMarker(map, currentLocation, !areMarkersInPolyline)
        }
    }

    private fun onLocationError(error: Exception) {
        Log.e("LocationError", "Error getting location: ${error.message}")
    }

    /**
     * A null location, as the fused client can return, leaves the camera unchanged. Otherwise the
     * camera jumps to the location at the default zoom of 12.
     */
    private fun updateToLocation(map: GoogleMap, location: Location?) {
        if (location != null) {
            val latLng = LatLng(location.latitude, location.longitude)
            moveCameraTo(map, UpdateType.MOVE, latLng)
        }
    }

    private fun requestLastLocation(map: GoogleMap, context: Context) {

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        // The SecurityException catch covers a call made without location permission. Failures
        // reported later by the task only reach the failure listener, which logs them.
        try {
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                updateToLocation(map, location)
            }.addOnFailureListener {
                onLocationError(it)
            }

        } catch (e: SecurityException) {

            Log.e("LocationError", "Location permission denied.")
        }
    }

    /**
     * Runs in the lifecycle scope, so it is cancelled if the scope ends before getMapAsync
     * answers. UI settings and the default padding (left 0, top 0, right 10, bottom 16 px) are
     * applied before the map is published, so collectors waiting on mapFlow get a configured map.
     */
    private fun setupMap() {

        requireScope.launch {
            val map = suspendCoroutine<GoogleMap> { continuation ->
                mapView.getMapAsync { continuation.resume(it) }
            }
            val mapUiSettings = map.uiSettings
            mapUiSettings.isZoomControlsEnabled = false
            mapUiSettings.isCompassEnabled = true
            mapUiSettings.isMapToolbarEnabled = false
            map.setPadding(0, 0, 10, 16)
            mapFlow.update(map)
        }
    }

    /**
     * Returns false for a null second model and true on the first of several loose matches: equal
     * coordinates, city name, city id, the second's city name against the first's name, or the
     * second's city id against the first's id. After that come substring checks in both directions
     * against the first's name. For example, a first named "Lyon" matches a second whose cityName
     * is "Lyon 3e" through contains.
     */
    private fun isSameLocation(first: DestinationLocationModel, second: DestinationLocationModel?): Boolean {
        if (second == null) {
            return false
        }
        if (second.latLng == first.latLng || second.cityName == first.cityName ||
            second.cityId == first.cityId || second.cityName == first.name) {
            return true
        }
        if (second.cityId == first.id) {
            return true
        }
        val name = first.name ?: return false
        if (second.name?.contains(name) == true || second.cityName?.contains(name) == true) {
            return true
        }
        return name.contains(second.name.toString()) || name.contains(second.cityName.toString())
    }

    /**
     * Also forgets selectedItem, so the next updateSelection treats the next item as the first
     * selection.
     */
    override fun clearPickupMarker() {
        selectedItem = null
        pickupMarker?.remove()
        pickupMarker = null
    }

    /**
     * Removes every route overlay and the animator, and drops the animator so the next updateRoute
     * builds a new one for the current map. The polyline fields still point at the removed lines
     * until the next route overwrites them.
     */
    override fun clearRoute() {
        routeLine?.remove()
        routeLine = null
        routeArcPolyline?.remove()
        strokePolyline?.remove()
        polyline?.remove()
        animator?.remove()
        animator = null
    }

    /**
     * Waits for a map like showClusters does, then hands the map and spots to fitMarkersInView.
     */
    override fun showSpots(spots: List<DestinationLocationModel>, isLocationOnly: Boolean, deliveryAddressSelected: DestinationLocationModel?, pickupAddressSelected: DestinationLocationModel?, animate: Boolean, areMarkersInPolyline: Boolean) {
        val coroutineScope = requireScope
        val mapWithSpots = combine(mapFlow, flowOf(spots)) { holder, items -> holder to items }
            .filter { it.first.get() != null }
            .map { it.first.get()!! to it.second }
        coroutineScope.collectIn(mapWithSpots) { mapAndSpots ->
            fitMarkersInView(mapAndSpots, isLocationOnly, deliveryAddressSelected, pickupAddressSelected, animate, areMarkersInPolyline)
        }
    }

    override fun showRouteSpots(spots: List<DestinationLocationModel>, isLocationOnly: Boolean, deliveryAddressSelected: DestinationLocationModel?, pickupAddressSelected: DestinationLocationModel?, animate: Boolean, areMarkersInPolyline: Boolean) {
        val coroutineScope = requireScope
        val mapWithSpots = combine(mapFlow, flowOf(spots)) { holder, items -> holder to items }
            .filter { it.first.get() != null }
            .map { it.first.get()!! to it.second }
        coroutineScope.collectIn(mapWithSpots) { mapAndSpots ->
            fitRouteMarkersInView(mapAndSpots, isLocationOnly, deliveryAddressSelected, pickupAddressSelected, animate, areMarkersInPolyline)
        }
    }

    /**
     * Records the spots, makes map taps clear the selection, wipes all clusters and map objects,
     * and re-adds each spot that does not match the pickup location as a cluster item. The camera
     * and markers are handled next. Here the camera is only centred at zoom 9 on one chosen point,
     * never fitted to bounds.
     */
    private fun fitRouteMarkersInView(
        map: Pair<GoogleMap, List<DestinationLocationModel>>,
        isLocationOnly: Boolean,
        deliveryAddressSelected: DestinationLocationModel?,
        pickupAddressSelected: DestinationLocationModel?,
        animate: Boolean,
        areMarkersInPolyline: Boolean
    ) {
        val mMap = map.first
        val spots = map.second

        shownSpots.clear()
        shownSpots.addAll(spots)
        mMap.setOnMapClickListener {
            onRouteMapClicked(it)
        }
        // Clearing the map also removes any route polylines and markers whose fields still refer
        // to them. Exceptions from either call are ignored.
        try {
            clusterManager?.clearItems()
            mMap.clear()
        } catch (e: Exception) {

        }

        var builder = LatLngBounds.builder()

        // Each added spot is a copy carrying the isLocationOnly flag. A spot without coordinates
        // throws at it.latLng!!.
        spots.forEach {
            if (!isSameLocation(it, pickupAddressSelected)) {
                addClusterItem(it.copy(isLocationOnly = isLocationOnly))
                builder.include(it.latLng!!)
            }
        }
        // Camera cases are checked in order. No delivery and one spot centres on the pickup. Both
        // set with one spot centres on the pickup. Pickup only with any other spot count centres
        // on the pickup. Any delivery location centres on the delivery. With neither set and a
        // spot count other than one, the camera does not move.
        if (deliveryAddressSelected == null && spots.size == 1) {
            pickupAddressSelected?.latLng?.let { builder = builder.include(it) }

            pickupAddressSelected?.latLng?.let {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 9f))
            }
        } else if (pickupAddressSelected != null && deliveryAddressSelected != null && spots.size == 1) {

            pickupAddressSelected.latLng?.let { mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 9f)) }

        } else if (pickupAddressSelected != null && deliveryAddressSelected == null) {
            pickupAddressSelected.latLng?.let {
                builder = builder.include(it)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 9f))

            }
        } else if (deliveryAddressSelected != null) {
            deliveryAddressSelected.latLng?.let {
                builder = builder.include(it)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 9f))
            }
        }

        // Delivery only adds a pickup-style marker at the delivery location, and pickup only adds
        // a drop-off-style marker at the pickup. When both are set, the second marker goes through
        // addLocationMarker, which launches another collection and replaces pickupMarker.
        if (deliveryAddressSelected != null && pickupAddressSelected == null) {

            addPickupMarker(mMap, deliveryAddressSelected, areMarkersInPolyline)
        } else if (deliveryAddressSelected == null && pickupAddressSelected != null) {

            addDropoffMarker(mMap, pickupAddressSelected, !areMarkersInPolyline)
        } else if (deliveryAddressSelected != null && pickupAddressSelected != null) {
            addPickupMarker(mMap, deliveryAddressSelected, areMarkersInPolyline)
            addLocationMarker(pickupAddressSelected, false, areMarkersInPolyline)
        }
    }

    /**
     * The tapped position is ignored; any tap on empty map clears the selection.
     */
    private fun onMapClicked(latLng: LatLng) {

        clearSelection()
    }

    private fun onRouteMapClicked(latLng: LatLng) {

        clearSelection()
    }

    /**
     * clearSelection first switches the previous selection marker to the plain pickup icon but
     * leaves it on the map. The new marker then uses the selected pickup icon because true is
     * passed as the icon flag. The second parameter is not read here.
     */
    private fun selectItem(item: SpotClusterItem, deliveryAddressSelected: Boolean, areMarkersInPolyline: Boolean) {
        requireScope.collectIn(mapFlow) { holder ->
            val map = holder.get() ?: return@collectIn
            clearSelection()
            selectedItem = item
            destinationMarker = addPickupMarker(map, item.model, true)
        }
    }

    /**
     * Moves the selection from the previous item to the new one. A previous item at a different
     * position is re-added to the cluster manager when updateItem reports it absent. The new item
     * is then taken out of the clusters and drawn as its own marker: a pickup marker whose handle
     * is not kept, or a drop-off marker stored in returnMarker. Any exception ends in
     * clearSelection. A null item does nothing.
     */
    private fun updateSelection(
        helper: MapViewHelper,
        item: SpotClusterItem?,
        mapHolder: ValueHolder<GoogleMap>,
        isPickup: Boolean,
        highlight: Boolean
    ) {
        if (item != null) {
            try {
                val previousItem = helper.selectedItem
                if (previousItem != null && previousItem.position != item.position) {
                    // a different position means it's not the same map item
                    val clusterManager = helper.clusterManager
                    if (clusterManager != null && !clusterManager.updateItem(previousItem)) {
                        helper.clusterManager?.addItem(previousItem)
                    }
                    helper.clearSelection()

                }
                // remember the new selection
                helper.selectedItem = item
                helper.clusterManager?.removeItem(item)
                // The holder's value is cast to a nullable map, so a holder with no map skips the
                // marker step but keeps the cluster changes above.
                val map = mapHolder.value as GoogleMap?
                map?.apply {
                    when (isPickup) {
                        true -> helper.addPickupMarker(map, item.model, highlight)
                        false -> {
                            helper.returnMarker?.remove()
                            helper.returnMarker = helper.addDropoffMarker(map, item.model, !highlight)
                        }
                    }
                }
            } catch (e :  java.lang.Exception) {
                helper.clearSelection()
            }
        }
    }

    /**
     * Resets the current selection marker to the plain pickup icon. The reference is only dropped
     * when a non-null item is passed or when setIcon throws, so clearSelection keeps pointing at
     * the same marker.
     */
    private fun clearSelectedMarker(item: SpotClusterItem?) {
        try {
            if (destinationMarker != null) {
                destinationMarker?.setIcon(pickupIcon)
                if (item != null) {
                    destinationMarker = null
                }
            }
        } catch (e: Exception) {

            destinationMarker = null
        }
    }

    /**
     * The order matters. The animator must exist before animateRoute feeds it, and the camera
     * starts fitting before the static lines and the animation are added. A null or empty route
     * only clears the existing route.
     */
    private fun updateRoute(map: GoogleMap, route: List<LatLng>?) {
        if (!route.isNullOrEmpty()) {

            createRouteAnimatorIfNeeded(map, route)
            fitRouteBounds(map, route.first(), route.last())
            updateRouteLines(map, route)
            animateRoute(route)
        } else {
            clearRoute()
        }
    }

    /**
     * Each call adds two new polylines, a white 8 dp line and a gray 4 dp line with custom end
     * caps, and overwrites the references. Older lines stay on the map unless clearRoute or a map
     * clear removed them.
     */
    private fun updateRouteLines(map: GoogleMap, route: List<LatLng>) {

        polyline = map.addPolyline(createRoutePolylineOptions(route))
        strokePolyline = map.addPolyline(createBorderPolylineOptions(route))
    }

    /**
     * The bounds cover both endpoints plus the extra southern point, and stored mapPadding becomes
     * the bottom map padding. For example, start latitude 52 and end latitude 48 puts end in the
     * south, so the extra point is (45, end longitude). The camera then animates to the bounds
     * with 180 px padding over 700 ms.
     */
    private fun fitRouteBounds(map: GoogleMap, start: LatLng, end: LatLng) {

        val endOffset = if (isNotNull(mapPadding)) mapPadding!! else 0
        val builder = LatLngBounds.builder()
        builder.include(start)
        builder.include(end)
        // Extra point 3 degrees south of the southern endpoint
        if (start.latitude < end.latitude) {
            builder.include(LatLng(start.latitude - 3, start.longitude))
        } else {
            builder.include(LatLng(end.latitude - 3, end.longitude))
        }
        map.setPadding(0, 0, 10, endOffset)
        val boundsStart = builder.build()

        map.animateCamera(
            CameraUpdateFactory.newLatLngBounds(boundsStart, 180
            ), 700, null
        )
    }

    /**
     * Hands the new point list to the existing animator and restarts it. With no animator both
     * calls are skipped.
     */
    private fun animateRoute(route: List<LatLng>) {
        animator?.updateRoute(route)
        animator?.start()
    }

    /**
     * The route given here only seeds the animator on first creation. Later routes reach the same
     * animator through animateRoute.
     */
    private fun createRouteAnimatorIfNeeded(map: GoogleMap, generatedRoute: List<LatLng>) {
        if (isNull(animator))
            createRouteAnimator(map, generatedRoute)
    }

    /**
     * Uses the system resources, so the conversion follows the device display metrics rather than
     * any app-specific configuration.
     */
    private fun dpToPixels(dp: Float): Float {
        val resources = Resources.getSystem()
        return dpToPx(resources, dp)
    }

    /**
     * The dp value is used as a raw radius in bitmap pixels, centred at (7.5, 7.5), with no dp
     * conversion.
     */
    private class CircleIconShape(dp: Float, color: Int) {
        val path = Path()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            path.addCircle(7.5f, 7.5f, dp, Path.Direction.CW)
            paint.color = color
        }
    }

    /**
     * The rectangle runs from (2.5, 2.5) to (dp, dp) in bitmap pixels. With 10 it is a 7.5 px
     * square, and with 5 it is 2.5 px.
     */
    private class SquareIconShape(dp: Float, color: Int) {
        val path = Path()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            path.addRect(2.5f, 2.5f, dp, dp, Path.Direction.CW)
            paint.color = color
        }
    }

    /**
     * Draws a white square and a smaller black square into a 20 x 20 px bitmap. The loaded
     * routeEndIcon is returned whenever it exists, so the drawn bitmap is only used when that
     * drawable failed to load.
     */
    private fun createRouteEndCap(): BitmapDescriptor {
        val squareShapeBg = SquareIconShape(10.0f, Color.WHITE)
        val squareShapeCorner = SquareIconShape(5.0f, Color.BLACK)

        val bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        canvas.drawPath(squareShapeBg.path, squareShapeBg.paint)
        canvas.drawPath(squareShapeCorner.path, squareShapeCorner.paint)

        return routeEndIcon ?: BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Same pattern with two circles. routeStartIcon wins when it loaded, and the drawn bitmap is
     * the fallback.
     */
    private fun createRouteStartCap(): BitmapDescriptor {
        val circleShapeBg = CircleIconShape(10.0f, Color.WHITE)
        val circleShapeCorner = CircleIconShape(6.0f, Color.BLACK)

        val bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        canvas.drawPath(circleShapeBg.path, circleShapeBg.paint)
        canvas.drawPath(circleShapeCorner.path, circleShapeCorner.paint)

        return routeStartIcon ?: BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * White 8 dp line with round caps. It is wider than the gray line, so it shows as an outline
     * around it.
     */
    private fun createRoutePolylineOptions(generatedRoute: List<LatLng>) =
        PolylineOptions().apply {

            startCap(RoundCap())
            endCap(RoundCap())
            width(dpToPixels(8f))
            addAll(generatedRoute).color(Color.WHITE)
        }

    /**
     * The later startCap and endCap calls replace the round caps set just above. The drawn ends
     * are the custom start and end icons.
     */
    private fun createBorderPolylineOptions(generatedRoute: List<LatLng>) =
        PolylineOptions().apply {

            startCap(RoundCap())
            endCap(RoundCap())
            width(dpToPixels(4f))
            addAll(generatedRoute).color(Color.GRAY)
            startCap(CustomCap(createRouteStartCap()))
            endCap(CustomCap(createRouteEndCap()))

        }

    /**
     * The animated overlay is a 3 dp black line. zIndex 2 keeps it above the two static route
     * lines, which keep the default z-index.
     */
    private fun createRouteAnimator(googleMap: GoogleMap, generatedRoute: List<LatLng>) {
        this.animator = RouteAnimator(
            googleMap,
            generatedRoute,
            PolylineOptions().apply {

                startCap(RoundCap())
                endCap(RoundCap())
                width(dpToPixels(3f))
                color(Color.BLACK)
                zIndex(2f)

            },
            interpolator = LinearInterpolator(),
            listener = animatorListener
        )
    }

    /**
     * Returns the start, quarter, half and three-quarter points and leaves out the end.
     * Consecutive segments then do not repeat their shared point. For example, latitudes 0 to 8
     * give 0, 2, 4, 6.
     */
    private fun interpolateRoutePoints(startPoint: LatLng, endPoint: LatLng): List<LatLng> {
        val midPoint1 = midpoint(startPoint, endPoint)
        val midPoint2 = midpoint(startPoint, midPoint1)
        val midPoint3 = midpoint(midPoint1, endPoint)
        return listOf(startPoint, midPoint2, midPoint1, midPoint3)
    }

    /**
     * Latitude is a plain average. When the longitudes are 180 degrees apart or less, longitude is
     * averaged too: 10 and 30 give 20. Otherwise 360 is added first: -170 and 170 differ by -340,
     * so the result is (-170 + 170 + 360) / 2 = 180.
     */
    private fun midpoint(point1: LatLng, point2: LatLng): LatLng {
        val midLatitude = (point1.latitude + point2.latitude) / 2
        val longitude1 = point1.longitude
        val longitude2 = point2.longitude
        val difference = longitude1 - longitude2
        // Points more than 180 degrees apart are joined across the antimeridian
        val midLongitude = if (difference <= 180.0 && difference >= -180.0) {
            (longitude1 + longitude2) / 2
        } else {
            (longitude1 + longitude2 + 360) / 2
        }
        return LatLng(midLatitude, midLongitude)
    }

    /**
     * The straight pickup-to-dropoff segment is cut into quarters, and each quarter yields four
     * points, 16 in all. The drop-off point is then appended twice, for 18 points. For example,
     * latitudes 0 to 16 give 0, 1, ... 15, 16, 16. With either end null the result is null.
     */
    private fun buildRoutePoints(
        pickupLatLng: LatLng?,
        dropoffLatLng: LatLng?
    ): List<LatLng>? {

        if (pickupLatLng != null && dropoffLatLng != null) {
            val routePoints = ArrayList<LatLng>()
            // interpolate route
            val midpoint1 = midpoint(pickupLatLng, dropoffLatLng)
            val midpoint2 = midpoint(pickupLatLng, midpoint1)
            val midpoint3 = midpoint(midpoint1, dropoffLatLng)
            routePoints.addAll(interpolateRoutePoints(pickupLatLng, midpoint2))
            routePoints.addAll(interpolateRoutePoints(midpoint2, midpoint1))
            routePoints.addAll(interpolateRoutePoints(midpoint1, midpoint3))
            routePoints.addAll(interpolateRoutePoints(midpoint3, dropoffLatLng))
            routePoints.add(dropoffLatLng)
            routePoints.add(dropoffLatLng)
            return routePoints
        }

        return null
    }

    /**
     * Zoom defaults to 12. ANIMATE takes 700 ms and MOVE jumps immediately.
     */
    private fun moveCameraTo(map: GoogleMap, type: UpdateType, position: LatLng, zoom: Float = 12f) {
        val update = CameraUpdateFactory.newLatLngZoom(position, zoom)
        when (type) {
            UpdateType.MOVE -> map.moveCamera(update)
            UpdateType.ANIMATE -> map.animateCamera(update, 700, null)
        }
    }

    /**
     * Same reset and cluster refill as fitRouteMarkersInView, but the camera fits bounds. The
     * four-argument newLatLngBounds takes the screen width and height, so it does not depend on
     * the view's own layout size.
     */
    private fun fitMarkersInView(
        map: Pair<GoogleMap, List<DestinationLocationModel>>,
        isLocationOnly: Boolean,
        deliveryAddressSelected: DestinationLocationModel?,
        pickupAddressSelected: DestinationLocationModel?,
        animate: Boolean,
        areMarkersInPolyline: Boolean

    ) {

        val mMap = map.first
        val spots = map.second

        shownSpots.clear()
        shownSpots.addAll(spots)
        mMap.setOnMapClickListener {
            onMapClicked(it)
        }

        try {
            clusterManager?.clearItems()
            mMap.clear()
        } catch (e: Exception) {

        }

        var builder = LatLngBounds.builder()
        spots.forEach {
            if (!isSameLocation(it, pickupAddressSelected)) {
                addClusterItem(it.copy(isLocationOnly = isLocationOnly))
                builder.include(it.latLng!!)
            }
        }
        // One spot and no delivery fits that spot plus the pickup. Both set with one spot jumps to
        // the pickup at zoom 12. Pickup only fits the spots plus the pickup. Every other case fits
        // the spots plus any delivery. LatLngBounds.Builder.build throws when no point was
        // included, so the fitting branches need at least one spot or location with coordinates.
        if (deliveryAddressSelected == null && spots.size == 1) {
            pickupAddressSelected?.latLng?.let { builder = builder.include(it) }

            mMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds(builder.build(), mapWidth, mapHeight, computeMapPadding()), 700, null
            )
        } else if (pickupAddressSelected != null && deliveryAddressSelected != null && spots.size == 1) {
            pickupAddressSelected.latLng?.let { mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 12f)) }
        } else if (pickupAddressSelected != null && deliveryAddressSelected == null) {
            pickupAddressSelected.latLng?.let { builder = builder.include(it) }

            mMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds(builder.build(), mapWidth, mapHeight, computeMapPadding()), 700, null
            )
        } else {
            deliveryAddressSelected?.latLng?.let { builder = builder.include(it) }
            // Padding is 15% of the shorter screen side when animate is set or there is no
            // delivery location, otherwise 12%.
            mMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds(builder.build(), mapWidth, mapHeight, computeMapPadding(if (animate || deliveryAddressSelected == null) 0.15 else 0.12)), 700, null
            )
        }
        if (deliveryAddressSelected != null && pickupAddressSelected == null) {

            addPickupMarker(mMap, deliveryAddressSelected, areMarkersInPolyline)
        } else if (deliveryAddressSelected == null && pickupAddressSelected != null) {

            addDropoffMarker(mMap, pickupAddressSelected, !areMarkersInPolyline)
        } else if (deliveryAddressSelected != null && pickupAddressSelected != null) {
            addPickupMarker(mMap, deliveryAddressSelected, areMarkersInPolyline)
            addLocationMarker(pickupAddressSelected, false, areMarkersInPolyline)
        }

    }

    /**
     * The padding is a share of the shorter screen side. On a 1080 x 2340 screen, 0.12 gives 129
     * px and 0.15 gives 162 px.
     */
    private fun computeMapPadding(percentage: Double = 0.12) = (min(mapWidth, mapHeight) * percentage).toInt()

    /**
     * Passes null, so the selection marker only gets the plain icon and the reference is kept.
     */
    private fun clearSelection() = clearSelectedMarker(null)

    enum class UpdateType {
        ANIMATE,
        MOVE,
    }

    companion object

    /**
     * The flag chooses selectedPickupIcon over pickupIcon. A model without coordinates throws at
     * latLng!!, and the added marker is returned so callers may keep or drop it.
     */
    private fun addPickupMarker(mMap: GoogleMap, pickupAddressSelected: DestinationLocationModel, areMarkersInPolyline: Boolean): Marker? {

        val pickupMarkerOptions = MarkerOptions()

        pickupMarkerOptions.icon(
            if (areMarkersInPolyline)
                selectedPickupIcon
            else
                pickupIcon)

        pickupMarkerOptions.position(pickupAddressSelected.latLng!!)

        return mMap.addMarker(pickupMarkerOptions)
    }

    /**
     * true selects the shared selected drop-off icon, and false builds an icon from the model's
     * offer type. A model without coordinates throws.
     */
    private fun addDropoffMarker(mMap: GoogleMap, pickupAddressSelected: DestinationLocationModel, areMarkersInPolyline: Boolean): Marker? {

        val pickupMarkerOptions = MarkerOptions()

        pickupMarkerOptions.icon(
            if (areMarkersInPolyline)
                selectedDropoffIcon
            else
                createDropoffIcon(pickupAddressSelected))

        pickupMarkerOptions.position(pickupAddressSelected.latLng!!)

        return mMap.addMarker(pickupMarkerOptions)
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap. It returns null when the
     * resource cannot be loaded. createBitmap rejects zero or negative sizes, so the drawable
     * needs a positive intrinsic width and height.
     */
    private fun createBitmapDescriptor(resId: Int): BitmapDescriptor? {
        val icon = ContextCompat.getDrawable(mapView.context, resId) ?: return null
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
        icon.draw(Canvas(bitmap))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Does nothing while no cluster manager exists. Added items appear after the manager's next
     * clustering pass, which the camera-idle listener set in showClusters triggers.
     */
    private fun addClusterItem(spot: DestinationLocationModel) = clusterManager?.addItem(SpotClusterItem(spot))

    // Runs the block with the current map holder; the map inside may still be null.
    private fun runOnMap(block: suspend (ValueHolder<GoogleMap>) -> Unit) {
        // Reads mapState once instead of waiting. Methods built on this do nothing with the map
        // when called before setupMap has published it.
        requireScope.launch { block(mapState.value) }
    }

    /**
     * Suspends until the MapView reports its map. Unlike setupMap, it neither configures the map
     * nor publishes it to mapState.
     */
    suspend fun awaitMap(mapView: MapView): GoogleMap = suspendCoroutine { continuation ->
        mapView.getMapAsync(MapReadyCallback(continuation))
    }

    /**
     * A null destination is ignored. Otherwise showItem replaces the destination marker and may
     * move the camera.
     */
    fun showDestination(
        destination: DestinationLocationModel?,
        animate: Boolean,
        moveCamera: Boolean,
    ) = runOnMap {
        if (destination != null) {
            showItem(SpotClusterItem(destination), animate, moveCamera)
        }
    }

    /**
     * clearRoute runs before the coordinates are checked. If either end lacks coordinates, the old
     * route is removed and nothing new is drawn. Otherwise a straight two-point polyline with
     * default styling is added.
     */
    fun showRoute(
        from: DestinationLocationModel?,
        to: DestinationLocationModel?,
    ) = runOnMap { holder ->
        if (from != null && to != null) {
            holder.value?.let { map ->
                clearRoute()
                drawRoute(map, straightRoutePoints(from.latLng ?: return@runOnMap, to.latLng ?: return@runOnMap))
            }
        }
    }

    /**
     * Checks the permission first, because enabling the my-location layer without it throws a
     * SecurityException. The camera then recentres on the last known location without changing
     * zoom.
     */
    fun enableMyLocation(context: Context) = runOnMap { holder ->
        if (lacksLocationPermission(context)) return@runOnMap
        holder.value?.let { map ->
            map.isMyLocationEnabled = true
            moveToLastLocation(map, context)
        }
    }

    /**
     * Restores the padding set in setupMap, undoing a bottom padding applied by fitRouteBounds.
     */
    fun applyMapPadding() = runOnMap { holder ->
        holder.value?.setPadding(0, 0, 10, 16)
    }

    // Emits the map together with the latest items, once the map is available.
    fun <T> mapWithItems(items: Flow<List<T>>): Flow<Pair<GoogleMap, List<T>>> =
        ItemsMapNonNullFlow(ItemsMapFilterFlow(combine(mapState, items, ::pairWithList)))

    /**
     * Gives the same result as mapWithItems through a different pair of wrappers: pairs without a
     * map are dropped, then the map is asserted non-null.
     */
    fun <T> mapWithDestinations(items: Flow<List<T>>): Flow<Pair<GoogleMap, List<T>>> =
        DestinationsMapNonNullFlow(NonNullFilterFlow(combine(mapState, items, ::pairWithItems)))

    private fun <T> pairWithList(holder: ValueHolder<GoogleMap>, items: List<T>): Pair<GoogleMap?, List<T>> {
        return Pair(holder.value, items)
    }

    private fun <T> pairWithItems(holder: ValueHolder<GoogleMap>, items: List<T>): Pair<GoogleMap?, List<T>> {
        return Pair(holder.value, items)
    }

    /**
     * Uses the default marker icon. With moveCamera set the camera centres on the item, keeping
     * zoom, with or without animation.
     */
    private fun showItem(item: SpotClusterItem, animate: Boolean, moveCamera: Boolean) {
        val map = mapState.value.value ?: return
        destinationMarker?.remove()
        destinationMarker = map.addMarker(MarkerOptions().position(item.position))
        if (moveCamera) {
            val update = CameraUpdateFactory.newLatLng(item.position)
            if (animate) map.animateCamera(update) else map.moveCamera(update)
        }
    }

    private fun straightRoutePoints(from: LatLng, to: LatLng): List<LatLng> = listOf(from, to)

    /**
     * Overwrites routeLine without removing the previous line. showRoute clears the route before
     * calling this.
     */
    private fun drawRoute(map: GoogleMap, points: List<LatLng>) {
        routeLine = map.addPolyline(PolylineOptions().addAll(points))
    }

    /**
     * The lint suppression relies on enableMyLocation checking permission first. No failure
     * listener is attached, so lookup errors are not reported, and a null location leaves the
     * camera unchanged.
     */
    @SuppressLint("MissingPermission")
    private fun moveToLastLocation(map: GoogleMap, context: Context) {
        LocationServices.getFusedLocationProviderClient(context).lastLocation
            .addOnSuccessListener { location ->
                if (location != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
                }
            }
    }

    /**
     * Overrides every callback with an empty body.
     */
    class NoOpAnimatorListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animator: Animator) {
        }

        override fun onAnimationCancel(animator: Animator) {
        }

        override fun onAnimationStart(animator: Animator) {
        }

        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * Asserts the first element is non-null and throws a NullPointerException when a null reaches
     * it. It is meant to run downstream of a null filter.
     */
    class TransformCollector<A : Any, B>(private val collector: FlowCollector<Pair<A, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            collector.emit(value.first!! to value.second)
        }
    }

    /**
     * Forwards a pair only when its first element is non-null and silently drops the rest.
     */
    class FilterNonNullCollector<A : Any, B>(private val collector: FlowCollector<Pair<A?, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            when (value.first) {
                null -> {
                }
                else -> collector.emit(value)
            }
        }
    }

    /**
     * Cold wrapper: each collect wraps the downstream collector in a TransformCollector and
     * collects the upstream flow.
     */
    class TransformFlow<A : Any, B>(private val flow: Flow<Pair<A?, B>>) :
        Flow<Pair<A, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A, B>>) {
            flow.collect(TransformCollector(collector))
        }
    }

    /**
     * Cold wrapper that applies FilterNonNullCollector on each collect.
     */
    class FilterNonNullFlow<A : Any, B>(private val flow: Flow<Pair<A?, B>>) :
        Flow<Pair<A?, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A?, B>>) {
            flow.collect(FilterNonNullCollector(collector))
        }
    }

    /**
     * Behaves exactly like TransformCollector, including throwing on a null first element.
     */
    class TransformCollectorAlt<A : Any, B>(private val collector: FlowCollector<Pair<A, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            collector.emit(value.first!! to value.second)
        }
    }

    /**
     * Cold wrapper that applies TransformCollectorAlt on each collect.
     */
    class TransformFlowAlt<A : Any, B>(private val flow: Flow<Pair<A?, B>>) :
        Flow<Pair<A, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A, B>>) {
            flow.collect(TransformCollectorAlt(collector))
        }
    }

    /**
     * Drops pairs whose first element is null, the same filtering as FilterNonNullCollector.
     */
    class FilterNullableCollector<A : Any, B>(private val collector: FlowCollector<Pair<A?, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            when (value.first) {
                null -> {}
                else -> collector.emit(value)
            }
        }
    }

    /**
     * Cold wrapper that applies FilterNullableCollector on each collect.
     */
    class FilterNullableFlow<A : Any, B>(private val flow: Flow<Pair<A?, B>>) :
        Flow<Pair<A?, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A?, B>>) {
            flow.collect(FilterNullableCollector(collector))
        }
    }


    /**
     * Used by mapWithDestinations to drop pairs until a map exists.
     */
    class NonNullFilterFlow<A : Any, B>(private val flow: Flow<Pair<A?, B>>) :
        Flow<Pair<A?, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A?, B>>) {
            flow.collect(NonNullFilterCollector(collector))
        }
    }

    /**
     * Forwards only pairs with a non-null first element.
     */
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

    // Maps each pair to one whose first element is asserted non-null
    private class ItemsMapNonNullFlow<A : Any, B>(private val upstream: Flow<Pair<A?, B>>) : Flow<Pair<A, B>> {
        /**
         * Wraps the downstream collector on every collect, so each collection asserts
         * independently.
         */
        override suspend fun collect(collector: FlowCollector<Pair<A, B>>) {
            upstream.collect(ItemsMapNonNullCollector(collector))
        }
    }
    /**
     * In mapWithItems, ItemsMapFilterFlow runs upstream, so null maps are removed before this
     * assertion.
     */
    private class ItemsMapNonNullCollector<A : Any, B>(private val collector: FlowCollector<Pair<A, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            collector.emit(value.first!! to value.second)
        }
    }

    // Passes on only the pairs whose first element is not null
    private class ItemsMapFilterFlow<A, B>(private val upstream: Flow<Pair<A?, B>>) : Flow<Pair<A?, B>> {
        /**
         * Cold wrapper that applies ItemsMapFilterCollector on each collect.
         */
        override suspend fun collect(collector: FlowCollector<Pair<A?, B>>) {
            upstream.collect(ItemsMapFilterCollector(collector))
        }
    }
    private class ItemsMapFilterCollector<A, B>(private val collector: FlowCollector<Pair<A?, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            if (value.first != null) {
                collector.emit(value)
            }
        }
    }

    // Maps each pair to one whose first element is asserted non-null
    private class DestinationsMapNonNullFlow<A : Any, B>(private val upstream: Flow<Pair<A?, B>>) : Flow<Pair<A, B>> {
        /**
         * Cold wrapper used by mapWithDestinations after NonNullFilterFlow has removed null maps.
         */
        override suspend fun collect(collector: FlowCollector<Pair<A, B>>) {
            upstream.collect(DestinationsMapNonNullCollector(collector))
        }
    }
    /**
     * Throws a NullPointerException if a pair with a null first element arrives.
     */
    private class DestinationsMapNonNullCollector<A : Any, B>(private val collector: FlowCollector<Pair<A, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            collector.emit(value.first!! to value.second)
        }
    }

    /**
     * Resumes the suspended awaitMap call with the ready map. A continuation can be resumed only
     * once, so each awaitMap call creates its own callback.
     */
    class MapReadyCallback(private val continuation: Continuation<GoogleMap>) :
        OnMapReadyCallback {
        override fun onMapReady(map: GoogleMap) {
            continuation.resumeWith(Result.success(map))
        }
    }
}
