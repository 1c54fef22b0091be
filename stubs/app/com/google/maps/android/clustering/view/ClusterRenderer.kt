// Stand-in for the Google Maps clustering utility's renderers (android-maps-utils needs the real
// play-services-maps): a renderer gives the marker options for each item.
package com.google.maps.android.clustering.view

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

interface ClusterRenderer<T : ClusterItem> {
    fun markerOptions(item: T): MarkerOptions
}

open class DefaultClusterRenderer<T : ClusterItem>(context: Context, map: GoogleMap, manager: ClusterManager<T>) : ClusterRenderer<T> {

    /** Sets what the item's marker shows before it is drawn. */
    protected open fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {}

    override fun markerOptions(item: T): MarkerOptions = MarkerOptions().position(item.position).also { onBeforeClusterItemRendered(item, it) }
}
