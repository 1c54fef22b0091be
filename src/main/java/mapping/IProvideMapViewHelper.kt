/*
 * Declares what a screen asks of its Google map. This covers creating and binding the MapView,
 * moving the camera, and showing stations as plain or clustered markers. It also covers drawing
 * and clearing a route between the selected pick-up and delivery addresses, and exposing the
 * selected station and location as nullable state flows. Implementations hold the map, so callers
 * must bind or create it before asking for markers or routes.
 */
package mapping

import android.content.Context
import android.os.Bundle
import com.google.android.gms.maps.MapView
import com.tornevio.domain.model.DestinationLocationModel
import com.tornevio.presentation.utils.helper.google.map.MapViewHelper
import state.NullableStateFlow

/** The map controller that the screens with a map use. */
interface IProvideMapViewHelper {
    fun moveToCurrentLocation(context: Context)
    fun spotSelections(): NullableStateFlow<DestinationLocationModel>
    fun locationSelections(): NullableStateFlow<DestinationLocationModel>
    fun bind(mapView: MapView)
    fun resetMap()
    fun create(bundle: Bundle?): MapViewHelper
    fun updateMapPadding(bottomPadding: Int)
    /**
     * This takes an isRoute flag, while the other marker methods take isLocationOnly. The two
     * selected addresses may be null, and animate and areMarkersInPolyline are passed through to
     * the implementation.
     */
    fun showClusters(context: Context, spots: List<DestinationLocationModel>, isRoute: Boolean, deliveryAddressSelected: DestinationLocationModel?, pickupAddressSelected: DestinationLocationModel?, animate: Boolean, areMarkersInPolyline: Boolean)
    fun showRouteClusters(context: Context, spots: List<DestinationLocationModel>, isLocationOnly: Boolean, deliveryAddressSelected: DestinationLocationModel?, pickupAddressSelected: DestinationLocationModel?, animate: Boolean, areMarkersInPolyline: Boolean)
    fun clearMap()
    /**
     * Either end may be null.
     */
    fun drawRoute(deliveryAddressSelected: DestinationLocationModel?, pickupAddressSelected: DestinationLocationModel?)
    fun addLocationMarker(currentLocation: DestinationLocationModel, animate: Boolean, areMarkersInPolyline: Boolean)
    fun clearPickupMarker()
    fun clearRoute()
    fun showSpots(spots: List<DestinationLocationModel>, isLocationOnly: Boolean, deliveryAddressSelected: DestinationLocationModel?, pickupAddressSelected: DestinationLocationModel?, animate: Boolean, areMarkersInPolyline: Boolean)
    fun showRouteSpots(spots: List<DestinationLocationModel>, isLocationOnly: Boolean, deliveryAddressSelected: DestinationLocationModel?, pickupAddressSelected: DestinationLocationModel?, animate: Boolean, areMarkersInPolyline: Boolean)
}
