package extensions

import com.tornevio.domain.model.TripModel
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import mytrips.TripsViewModel

/** Whether [trip] is one of the rows that the trips list shows while it loads. */
fun isPlaceholder(trip: TripModel): Boolean = trip.id == TripsViewModel.PLACEHOLDER_ID

/** This server time (UTC) in the device's time zone. */
fun LocalDateTime.convert(): LocalDateTime = atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
