/*
 * Loads the payment of one trip once, when created, into a state flow that starts as null and
 * stays null if the request fails. Sending an invoice copy posts an event only when the call
 * succeeds. Failures of either call are only logged, so screens see no error state.
 */
package payment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.PaymentModel
import events.EventChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** The payment of trip [tripId], and copies of its invoice sent to the user. */
class PaymentPresenter(private val tripId: Int, private val repository: Repository) : ViewModel() {

    /**
     * Null means either not loaded yet or failed; collectors cannot tell which.
     */
    private val payment = MutableStateFlow<PaymentModel?>(null)
    private val invoiceSent = EventChannel<Unit>()

    init {
        viewModelScope.launch {
            runCatching { repository.payment(tripId) }
                .onSuccess { payment.value = it }
                .onFailure { Logger.log("Payment: ${it.localizedMessage}") }
        }
    }

    fun paymentData(): Flow<PaymentModel?> = payment

    /**
     * Fires once for each invoice copy the backend accepted.
     */
    fun invoiceSentEvents(): Flow<Unit> = invoiceSent.flow

    fun sendInvoiceCopy() {
        viewModelScope.launch {
            runCatching { repository.sendInvoiceCopy(tripId) }
                .onSuccess { invoiceSent.postEvent(Unit) }
                .onFailure { Logger.log("Invoice copy: ${it.localizedMessage}") }
        }
    }
}
