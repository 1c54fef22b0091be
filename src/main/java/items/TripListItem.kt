package items

import com.tornevio.domain.model.TripModel

/** A row of the trips list. */
sealed class TripListItem {
    data class Trip(val trip: TripModel) : TripListItem()
}
