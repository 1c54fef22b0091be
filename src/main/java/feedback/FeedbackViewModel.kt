/*
 * Sends feedback for one booking and reports back through a loading flag and two one-off event
 * channels: a failure posts the server's error message, and a successful non-positive feedback
 * posts feedbackSent.
 */
package feedback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import events.EventChannel
import extensions.serverMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import repositories.Repository

/** The user's feedback on the booking [bookingId]: a like, or a text that closes the pop-up once sent. */
class FeedbackViewModel(private val bookingId: Int, private val repository: Repository) : ViewModel() {

    private val sending = MutableStateFlow(false)
    val loading: Flow<Boolean> = sending
    val message = EventChannel<String>()
    val feedbackSent = EventChannel<Unit>()

    fun sendFeedback(text: String?, positive: Boolean) {
        viewModelScope.launch {
            sending.value = true
            // Text is trimmed and may be null; a positive feedback posts no event on success.
            runCatching { repository.bookingFeedback(bookingId, text?.trim(), positive) }
                .onSuccess { if (!positive) feedbackSent.postEvent(Unit) }
                .onFailure { message.postEvent(it.serverMessage()) }
            // Reached after either outcome, since runCatching keeps the failure from ending the
            // coroutine.
            sending.value = false
        }
    }
}
