/*
 * Draws each single station marker with a pin bitmap that the isRoute flag chooses. Groups of
 * markers keep the library's default cluster look, because only the per-item hook is overridden.
 */
package mapping

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.tornevio.R
import graphics.bitmapFromDrawable

/** Draws each station with the drop-off pin on a route, else with the pick-up pin. */
class SpotClusterRenderer(
    private val context: Context,
    map: GoogleMap,
    manager: ClusterManager<SpotClusterItem>,
    private val isRoute: Boolean
) : DefaultClusterRenderer<SpotClusterItem>(context, map, manager) {

    override fun onBeforeClusterItemRendered(item: SpotClusterItem, markerOptions: MarkerOptions) {
        // isRoute is fixed at construction, so switching between drop-off and pick-up pins needs a
        // new renderer.
        val pin = if (isRoute) R.drawable.ic_pin_dropoff_standard else R.drawable.ic_pin_pickup_standard
        // The drawable is turned into a bitmap again for every rendered item; nothing is cached.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapFromDrawable(pin, context)))
    }
}
