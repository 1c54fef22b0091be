package extensions

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.tornevio.domain.model.TripModel
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import mytrips.TripsViewModel

/** Whether [trip] is one of the rows that the trips list shows while it loads. */
fun isPlaceholder(trip: TripModel): Boolean = trip.id == TripsViewModel.PLACEHOLDER_ID

/** This server time (UTC) in the device's time zone. */
fun LocalDateTime.convert(): LocalDateTime = atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()

/** Opens the driving route from one point to the other in the maps app (or the browser). */
fun openRoute(fragment: Fragment, fromLatitude: Double, fromLongitude: Double, toLatitude: Double, toLongitude: Double) {
    val route = "https://www.google.com/maps/dir/?api=1&origin=$fromLatitude,$fromLongitude" +
        "&destination=$toLatitude,$toLongitude&travelmode=driving"
    fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(route)))
}
