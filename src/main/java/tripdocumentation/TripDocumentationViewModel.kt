/*
 * Loads the current trip's documentation steps into a state flow, turns token requests into
 * one-shot events and marks steps done. The current trip lives in the repository's shared flow, so
 * setting it here is visible to every holder of that repository. Loading needs a current trip, and
 * marking reloads afterward so the list follows the server. Failures are logged; only token
 * failures are also answered, with an empty token flagged false.
 */
package tripdocumentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.TripModel
import events.EventChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.Logger
import model.DocumentationItemModel
import repositories.Repository
import session.SessionManager

/** The documentation steps of the picked trip, the tokens that open them in the documentation app, and their marks. */
class TripDocumentationViewModel(private val repository: Repository, private val session: SessionManager) : ViewModel() {

    /**
     * Null until the first successful load; a failed load leaves the previous list in place.
     */
    private val items = MutableStateFlow<List<DocumentationItemModel>?>(null)
    private val starts = EventChannel<Pair<String, Boolean>>()
    private var inForeground = false

    val tripModel: StateFlow<TripModel?> = repository.currentTrip

    val documentations: Flow<List<DocumentationItemModel>?> = items

    /** The token for the documentation app, and whether the server gave one. */
    val startDocumentationFlow: Flow<Pair<String, Boolean>> = starts.flow

    val language: String
        get() = session.locale().language

    fun setCurrentTrip(trip: TripModel?) {
        repository.currentTrip.value = trip
    }

    fun setInForeground(foreground: Boolean) {
        inForeground = foreground
    }

    fun loadDocumentation() {
        val tripId = tripModel.value?.id ?: return
        viewModelScope.launch {
            runCatching { repository.documentation(tripId) }
                .onSuccess { items.value = it }
                .onFailure { Logger.log("Documentation: ${it.localizedMessage}") }
        }
    }

    fun requestDocumentation(tripId: Int, documentationId: Int, fromInsypt: Boolean) {
        viewModelScope.launch {
            runCatching { repository.documentationToken(tripId, documentationId, fromInsypt) }
                .onSuccess { starts.postEvent(it to true) }
                .onFailure {
                    Logger.log("Documentation token: ${it.localizedMessage}")
                    // Posting on failure lets the screen stop waiting; the empty token is paired
                    // with false so collectors can tell it from a real one.
                    starts.postEvent("" to false)
                }
        }
    }

    /** Marks the step done on the server, then loads the steps again. */
    fun markDocumentation(tripId: Int?, documentationId: Int?) {
        if (tripId == null || documentationId == null) return
        viewModelScope.launch {
            runCatching { repository.markDocumentation(tripId, documentationId) }
                .onFailure { Logger.log("Documentation mark: ${it.localizedMessage}") }
            // Runs even when marking fails, so the list is refreshed either way; it reloads the
            // repository's current trip, which need not be tripId.
            loadDocumentation()
        }
    }
}
