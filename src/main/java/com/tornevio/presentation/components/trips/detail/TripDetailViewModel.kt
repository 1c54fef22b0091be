/*
 * Reads the current trip from the repository's shared state and derives the extras rows and the
 * trip type from it. refreshScreen fetches all trips again and writes the matching one back into
 * repository.currentTrip, which updates tripModel and itemsList. If the trip is gone it posts a
 * navigation event instead.
 */
package com.tornevio.presentation.components.trips.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.R
import com.tornevio.domain.model.TripModel
import com.tornevio.domain.type.TripType
import events.EventChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository
import java.time.LocalDateTime

/** The trip picked in My trips and its extras; a trip that the server no longer lists sends the screen back. */
class TripDetailViewModel(private val repository: Repository) : ViewModel() {

    private val navigation = EventChannel<Unit>()

    /**
     * This is the repository's own flow object, so a write to it from any screen shows up here.
     */
    val tripModel: StateFlow<TripModel?> = repository.currentTrip

    /** The extras' titles; only a trip still to come can be cancelled. */
    val itemsList: Flow<List<Int>> = tripModel.filterNotNull().map { trip ->
        EXTRAS.filter { it != R.string.my_account_trip_cancellation || trip.isNewTrip }
    }

    val navigationEvents: Flow<Unit> = navigation.flow

    /**
     * A trip whose drop-off is before now counts as past, and any later drop-off counts as future.
     * With no trip the type is NONE.
     */
    val tripType: TripType
        get() = tripModel.value?.let { if (it.dropoffDay.isBefore(LocalDateTime.now())) TripType.PAST else TripType.FUTURE }
            ?: TripType.NONE

    fun refreshScreen() {
        // Without a loaded trip there is nothing to match, so no request is made.
        val id = tripModel.value?.id ?: return
        viewModelScope.launch {
            runCatching { repository.trips() }
                .onSuccess { trips ->
                    trips.find { it.id == id }?.let { repository.currentTrip.value = it } ?: navigation.postEvent(Unit)
                }
                .onFailure { Logger.log("Trip: ${it.localizedMessage}") }
        }
    }

    private companion object {
        /**
         * The rows appear in this order. The cancellation row is removed for trips that are not
         * new.
         */
        val EXTRAS = listOf(
            R.string.my_account_trip_contact,
            R.string.my_account_trip_payment,
            R.string.my_account_trip_cancellation,
            R.string.my_account_trip_during_the_rental,
            R.string.my_account_trip_details_voucher,
            R.string.my_account_trip_deductible,
            R.string.my_account_trip_fuel_extras,
            R.string.my_account_trip_vehicle_info,
            R.string.my_account_trip_details_locations,
            R.string.my_account_trip_terms
        )
    }
}
