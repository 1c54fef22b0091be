package mytrips

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.CarShort
import com.tornevio.domain.model.DestinationLocationModel
import com.tornevio.domain.model.Note
import com.tornevio.domain.model.TripModel
import com.tornevio.domain.type.TripStatus
import items.TripListItem
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository
import java.time.LocalDateTime

/** The user's trips, and the trip picked among them, which the trip screens show. */
class TripsViewModel(private val repository: Repository) : ViewModel() {

    private val items = MutableSharedFlow<List<TripListItem>?>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private var loaded: List<TripListItem> = emptyList()

    /** Every load gives a new list, even an unchanged one. */
    val trips: Flow<List<TripListItem>?> = items

    val currentTrip: TripModel?
        get() = repository.currentTrip.value

    init {
        refresh()
    }

    fun selectTrip(trip: TripModel) {
        repository.currentTrip.value = trip
    }

    /** Loads the trips again; [force] shows placeholder rows until they come, else the list stays until then. */
    fun refresh(force: Boolean = true) {
        if (force) items.tryEmit(List(PLACEHOLDERS) { TripListItem.Trip(placeholder) })
        viewModelScope.launch {
            runCatching { repository.trips() }
                .onSuccess { trips -> loaded = trips.map { TripListItem.Trip(it) } }
                .onFailure { Logger.log("Trips: ${it.localizedMessage}") }
            items.tryEmit(loaded)
        }
    }

    companion object {
        const val PLACEHOLDER_ID = -1
        private const val PLACEHOLDERS = 3

        private val placeholder = LocalDateTime.now().let { now ->
            val place = DestinationLocationModel(0, null, null, null)
            TripModel(
                PLACEHOLDER_ID, "", null, "", now, null, place, now, place, CarShort(0, null, ""),
                TripStatus.PENDING, null, null, null, Note(null, null), null, null, null, null
            )
        }
    }
}
