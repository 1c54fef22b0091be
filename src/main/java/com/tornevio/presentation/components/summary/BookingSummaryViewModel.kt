package com.tornevio.presentation.components.summary

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.R
import com.tornevio.domain.model.CheckPaymentResponse
import com.tornevio.domain.model.ContactInformationResponse
import com.tornevio.domain.model.OfferParams
import com.tornevio.domain.type.PaymentType
import com.tornevio.presentation.common.action.dialog.ActionDialogParams
import events.EventChannel
import extensions.serverMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Navigator
import repositories.Repository

/**
 * The booking's summary as the server makes it, with the voucher typed in; the booking paid at the counter
 * or by card (a card payment that needs the user's authentication goes out on [paymentRequest]), then the
 * result dialog.
 */
class BookingSummaryViewModel(private val repository: Repository, private val navigator: Navigator) : ViewModel() {

    private var offerParams: OfferParams? = repository.offerParams
    private var voucher: String? = offerParams?.voucher

    private val summary = MutableStateFlow<Pair<ContactInformationResponse, OfferParams?>?>(null)
    private val payments = EventChannel<CheckPaymentResponse>()
    private val voucherMessages = EventChannel<String>()

    init {
        load(offerParams)
    }

    fun summaryData(): Flow<Pair<ContactInformationResponse, OfferParams?>?> = summary

    fun paymentRequest(): Flow<CheckPaymentResponse> = payments.flow

    /** "clear" once a voucher is taken, else why it was not. */
    fun voucherMessage(): Flow<String> = voucherMessages.flow

    /** The summary of [params]; a voucher the server refuses leaves the summary as it was. */
    private fun load(params: OfferParams?) {
        params ?: return
        viewModelScope.launch {
            runCatching { repository.bookingSummary(params) }
                .onSuccess {
                    offerParams = params
                    repository.offerParams = params
                    summary.value = it to params
                    if (params.voucher != null) voucherMessages.postEvent("clear")
                }
                .onFailure {
                    if (params.voucher != null) voucherMessages.postEvent(it.serverMessage()) else Logger.log("Summary: ${it.serverMessage()}")
                }
        }
    }

    fun setVoucher(text: String) {
        voucher = text.ifBlank { null }
    }

    /** The voucher typed in is checked and taken off the total. */
    fun onEdit() {
        load(offerParams?.copy(voucher = voucher))
    }

    fun startEditing() {
        repository.editMode = true
    }

    fun getOfferParams(): OfferParams? = offerParams

    /** The booking as a changed step gives it back. */
    fun updateOfferParams(params: OfferParams) {
        repository.editMode = false
        load(params)
    }

    fun createBooking(paymentType: PaymentType) = book(paymentType, null)

    /**
     * A card's payment method is charged with the total; the payment intent then pays the booking, at once
     * or once the user has authenticated it.
     */
    fun confirmBooking(
        activity: FragmentActivity?,
        methodId: String? = null,
        paymentIntentId: String? = null,
        paymentType: PaymentType
    ) {
        val params = offerParams ?: return
        if (methodId == null) return book(paymentType, paymentIntentId)
        viewModelScope.launch {
            runCatching { repository.bookingPayment(params, methodId) }
                .onSuccess { if (it.requiresAction) payments.postEvent(it) else book(paymentType, it.paymentIntentId) }
                .onFailure { Logger.log("Payment: ${it.serverMessage()}") }
        }
    }

    private fun book(paymentType: PaymentType, paymentIntentId: String?) {
        val params = offerParams ?: return
        viewModelScope.launch {
            runCatching { repository.createBooking(params, paymentType, paymentIntentId) }
                .onSuccess {
                    offerParams = params.copy(bookingResponse = it)
                    repository.offerParams = offerParams
                    navigator.navigate(
                        BookingSummaryFragmentDirections.actionToResult(
                            ActionDialogParams(R.string.booking_done_title, R.string.booking_done_text, R.string.booking_done_button)
                        )
                    )
                }
                .onFailure { Logger.log("Booking: ${it.serverMessage()}") }
        }
    }
}
