package com.tornevio.presentation.utils.helper.google.map

import be.c
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import ef.BaseFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import rj.MapItem

class MapViewHelper {
    private var mClusterManager: c<MapItem>? = null
    private var returnMarker : Marker? = null
    private var selectedItem: MapItem? =null

    // Maps each pair to one whose first element is asserted non-null
    private class FirstLabeledFlow<A : Any, B>(private val upstream: Flow<Pair<A?, B>>) : Flow<Pair<A, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A, B>>) {
            upstream.collect(FirstLabeledCollector(collector))
        }
    }
    private class FirstLabeledCollector<A : Any, B>(private val collector: FlowCollector<Pair<A, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            // A null first element throws NullPointerException here rather than being skipped, so
            // the upstream must already hold only non-null first values.
            collector.emit(value.first!! to value.second)
        }
    }

    // Passes on only the pairs whose first element is not null
    private class SecondLabeledFlow<A, B>(private val upstream: Flow<Pair<A?, B>>) : Flow<Pair<A?, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A?, B>>) {
            upstream.collect(SecondLabeledCollector(collector))
        }
    }
    private class SecondLabeledCollector<A, B>(private val collector: FlowCollector<Pair<A?, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            // Pairs with a null first element are dropped whatever the second holds.
            if (value.first != null) {
                collector.emit(value)
            }
        }
    }

    // Maps each pair to one whose first element is asserted non-null
    private class ThirdLabeledFlow<A : Any, B>(private val upstream: Flow<Pair<A?, B>>) : Flow<Pair<A, B>> {
        override suspend fun collect(collector: FlowCollector<Pair<A, B>>) {
            upstream.collect(ThirdLabeledCollector(collector))
        }
    }
    private class ThirdLabeledCollector<A : Any, B>(private val collector: FlowCollector<Pair<A, B>>) :
        FlowCollector<Pair<A?, B>> {
        override suspend fun emit(value: Pair<A?, B>) {
            collector.emit(value.first!! to value.second)
        }
    }

    private fun pairWithList(b: BaseFragment, c: List<*>): Pair<Any?, List<*>> {
        return Pair(b.value, c)
    }

    private fun pairWithItems(b: BaseFragment, c: List<*>): Pair<Any?, List<*>> {
        return Pair(b.value, c)
    }

    private fun updateSelection(
        helper: MapViewHelper,
        item: MapItem?,
        mapHolder: BaseFragment,
        isPickup: Boolean,
        highlight: Boolean
    ) {
        // A null item leaves the current selection and markers untouched.
        if (item != null) {
            try {
                val previousItem = helper.selectedItem
                // Earlier state is only cleared when the new item sits at another position.
                // Reselecting the same position keeps it.
                if (previousItem != null && previousItem.position != item.position) {
                    // a different position means it's not the same map item
                    val clusterManager = helper.mClusterManager
                    if (clusterManager != null && !clusterManager.p(previousItem)) {
                        helper.mClusterManager?.d(previousItem)
                    }
                    helper.resetSelection()

                }
                // remember the new selection
                helper.selectedItem = item
                helper.mClusterManager?.l(item)
                // A null map still stores the selection but adds no marker. A value that is not a
                // GoogleMap throws ClassCastException, which the catch below turns into a reset.
                val map = mapHolder.value as GoogleMap?
                map?.apply {
                    when (isPickup) {
                        true -> helper.addPickupMarkerFor(map, item.location, highlight)
                        false -> {
                            // The old return marker is removed first so this helper tracks at most
                            // one.
                            helper.returnMarker?.remove()
                            helper.returnMarker = helper.addReturnMarkerFor(map, item.location, !highlight)
                        }
                    }
                }
            } catch (e :  java.lang.Exception) {
                helper.resetSelection()
            }
        }
    }

}
