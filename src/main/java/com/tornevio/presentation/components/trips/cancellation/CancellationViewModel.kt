/*
 * Runs the cancellation screen for one trip: it picks a rules text from the time left before
 * pickup, sends the cancel call and sends the feedback call. Each outcome leaves through its own
 * event channel: cancelled and submitted on success, and closes with true when the feedback call
 * fails.
 */
package com.tornevio.presentation.components.trips.cancellation

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.R
import events.EventChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository
import java.time.Duration
import java.time.LocalDateTime

/** Cancels trip [id] and sends the user's feedback on it. */
class CancellationViewModel(private val id: Int, private val repository: Repository) : ViewModel() {

    private val cancelled = EventChannel<Unit>()
    private val submitted = EventChannel<Unit>()
    private val closes = EventChannel<Boolean>()

    /** The rules that apply with the time left until the pickup at [time]. */
    @StringRes
    fun cancellationText(time: String): Int =
        if (Duration.between(LocalDateTime.now(), LocalDateTime.parse(time)).toHours() >= FREE_CANCELLATION_HOURS) {
            // Chosen when 48 or more whole hours remain. toHours truncates, so 47 h 59 min left
            // gives 47 and the fee text. The time must be text that LocalDateTime.parse accepts,
            // or the call throws.
            R.string.cancellation_description_free
        } else {
            R.string.cancellation_description_fee
        }

    fun cancelTrip() {
        viewModelScope.launch {
            // A failed cancel is only logged, and onCancel then emits nothing.
            runCatching { repository.cancelTrip(id) }
                .onSuccess { cancelled.postEvent(Unit) }
                .onFailure { Logger.log("Cancellation: ${it.localizedMessage}") }
        }
    }

    fun onCancel(): Flow<Unit> = cancelled.flow

    /** Sent: [onSubmit]; not sent: the form closes all the same ([keyboardClose] true). */
    fun sendFeedback(text: String) {
        viewModelScope.launch {
            runCatching { repository.sendFeedback(id, text) }
                .onSuccess { submitted.postEvent(Unit) }
                .onFailure {
                    Logger.log("Feedback: ${it.localizedMessage}")
                    closes.postEvent(true)
                }
        }
    }

    fun onSubmit(): Flow<Unit> = submitted.flow

    /**
     * Only failures post to this channel, and each one posts true, so a collector asking for false
     * receives nothing.
     */
    fun keyboardClose(close: Boolean): Flow<Boolean> = closes.flow.filter { it == close }

    private companion object {
        const val FREE_CANCELLATION_HOURS = 48
    }
}
