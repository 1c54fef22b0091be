// Stand-in for the Google Maps clustering utility (android-maps-utils needs the real play-services-maps): each
// item is drawn as its own marker when the camera settles, and a tap on it reaches the item listener.
package com.google.maps.android.clustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.view.ClusterRenderer

interface ClusterItem {
    val position: LatLng
}

interface Cluster<T : ClusterItem> {
    val items: Collection<T>
}

class ClusterManager<T : ClusterItem>(context: Context, private val map: GoogleMap) :
    GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    fun interface OnClusterItemClickListener<T : ClusterItem> {
        fun onClusterItemClick(item: T): Boolean
    }

    fun interface OnClusterClickListener<T : ClusterItem> {
        fun onClusterClick(cluster: Cluster<T>): Boolean
    }

    private val items = mutableListOf<T>()
    private val markers = mutableMapOf<Marker, T>()
    private var renderer: ClusterRenderer<T>? = null
    private var itemClickListener: OnClusterItemClickListener<T>? = null

    init {
        map.setOnMarkerClickListener(this)
    }

    fun setRenderer(renderer: ClusterRenderer<T>?) {
        this.renderer = renderer
    }

    fun setOnClusterItemClickListener(listener: OnClusterItemClickListener<T>) {
        itemClickListener = listener
    }

    fun setOnClusterClickListener(listener: OnClusterClickListener<T>) {}

    fun addItem(item: T): Boolean = items.add(item)

    fun removeItem(item: T): Boolean = items.remove(item)

    /** False when the item is not held; its marker follows at the next camera idle. */
    fun updateItem(item: T): Boolean = item in items

    fun clearItems() {
        items.clear()
        markers.keys.forEach { it.remove() }
        markers.clear()
    }

    /** Draws every item as a marker, in place of the ones drawn before. */
    override fun onCameraIdle() {
        markers.keys.forEach { it.remove() }
        markers.clear()
        items.forEach { item -> markers[map.addMarker(renderer?.markerOptions(item) ?: return@forEach)] = item }
    }

    override fun onMarkerClick(marker: Marker): Boolean =
        markers[marker]?.let { itemClickListener?.onClusterItemClick(it) } ?: false
}
