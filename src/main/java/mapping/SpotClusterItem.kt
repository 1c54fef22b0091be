package mapping

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.tornevio.domain.model.DestinationLocationModel

/** A station on the map; it needs coordinates. */
class SpotClusterItem(val model: DestinationLocationModel) : ClusterItem {
    override val position: LatLng = model.latLng!!
}
