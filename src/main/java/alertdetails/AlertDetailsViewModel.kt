/*
 * Holds one alert in a state flow that screens observe, and changes it through the repository.
 * Updating the email flag replaces the held alert with the one the repository returns, so the
 * screen shows the stored value. Deletion posts a single event. A failure of either call is only
 * logged and leaves the state as it was.
 */
package alertdetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.Alert
import events.EventChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** One alert as the backend keeps it: its email flag stored when changed, and its deletion. */
class AlertDetailsViewModel(alert: Alert, private val repository: Repository) : ViewModel() {

    private val state = MutableStateFlow(alert)
    val alert: Flow<Alert> = state
    val alertDeleted = EventChannel<Unit>()

    fun updateEmailNotification(notify: Boolean) {
        viewModelScope.launch {
            runCatching { repository.updateAlert(state.value.id, notify) }.onSuccess { state.value = it }
                .onFailure { Logger.log("Alert update: ${it.localizedMessage}") }
        }
    }

    fun deleteAlert() {
        viewModelScope.launch {
            runCatching { repository.deleteAlert(state.value.id) }.onSuccess { alertDeleted.postEvent(Unit) }
                .onFailure { Logger.log("Alert delete: ${it.localizedMessage}") }
        }
    }
}
