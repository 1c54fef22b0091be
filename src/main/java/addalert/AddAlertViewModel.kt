/*
 * Creates a route alert through the repository in the view model's scope. On success, the new
 * alert is posted once on alertCreated. A failure is only logged, so the screen receives no event.
 */
package addalert

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.Alert
import com.tornevio.presentation.ui.destination.DestinationModel
import events.EventChannel
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** Makes a route alert on the backend. */
class AddAlertViewModel(private val repository: Repository) : ViewModel() {

    val alertCreated = EventChannel<Alert>()

    fun submit(destination: DestinationModel, notify: Boolean) {
        viewModelScope.launch {
            runCatching { repository.createAlert(destination, notify) }.onSuccess { alertCreated.postEvent(it) }
                .onFailure { Logger.log("Add alert: ${it.localizedMessage}") }
        }
    }
}
