/*
 * Fetches the car of one trip once, when the presenter is created, and exposes it as a state flow
 * that stays null until the fetch succeeds; a failed fetch is only logged and not retried.
 */
package vehicleinfo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.TripCarModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** The car of trip [tripId]. */
class VehicleInfoPresenter(private val tripId: Int, private val repository: Repository) : ViewModel() {

    private val car = MutableStateFlow<TripCarModel?>(null)

    init {
        viewModelScope.launch {
            runCatching { repository.vehicleInfo(tripId) }
                .onSuccess { car.value = it }
                .onFailure { Logger.log("Vehicle info: ${it.localizedMessage}") }
        }
    }

    fun carData(): Flow<TripCarModel?> = car
}
