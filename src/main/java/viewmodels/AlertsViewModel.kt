/*
 * Holds the user's alerts in a state flow that starts empty and is filled by a backend fetch,
 * which loadAlerts starts in the view-model scope. A failed fetch is only logged and leaves
 * whatever list was there before, so calling loadAlerts again is how to refresh.
 */
package viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.Alert
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** The user's route alerts as the backend keeps them. */
class AlertsViewModel(private val repository: Repository) : ViewModel() {

    private val list = MutableStateFlow<List<Alert>>(emptyList())
    val alerts: Flow<List<Alert>> = list

    fun loadAlerts() {
        viewModelScope.launch {
            runCatching { repository.alerts() }.onSuccess { list.value = it }
                .onFailure { Logger.log("Alerts: ${it.localizedMessage}") }
        }
    }
}
