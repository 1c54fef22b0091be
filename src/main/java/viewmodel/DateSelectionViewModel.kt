/*
 * Reads the booking parameters from the repository once, at construction, and serves fixed flows
 * of them and of the offer's calendar days. Confirm state, loaded offers and the other events each
 * have their own channel. loadOffer emits into a shared flow, and saveSelectedOffer writes the
 * merged parameters back to the repository for later steps.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import calendar.CalendarOffers
import com.tornevio.core.utils.flow.Event
import com.tornevio.domain.model.Offer
import com.tornevio.domain.model.OfferParams
import com.tornevio.presentation.ui.destination.DestinationModel
import events.EventChannel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository
import session.SessionManager
import java.time.LocalDateTime

/**
 * The date step of the booking that Home started ([Repository.offerParams]): the days of its offer, if it has
 * one, and the stay the user picks. Confirming is possible once both days are picked.
 */
class DateSelectionViewModel(private val repository: Repository, session: SessionManager) : ViewModel() {

    /**
     * A snapshot: later changes to the repository's parameters reach neither this field nor the
     * flows built on it.
     */
    val offerParams: OfferParams? = repository.offerParams

    /** The calendar's language. */
    val calendarLocale: String = session.locale().code

    private val confirm = MutableStateFlow(Event(false))
    val confirmButtonState: Flow<Event<Boolean>> = confirm
    /**
     * Without replay, an offer loaded while nothing collects is dropped; the spare slot lets emit
     * go on without suspending for a slow collector.
     */
    private val loadedOffer = MutableSharedFlow<Offer?>(extraBufferCapacity = 1)
    val offer: Flow<Offer?> = loadedOffer
    private val pickupTimeErrors = EventChannel<Unit>()
    val pickupTimeError: Flow<Unit> = pickupTimeErrors.flow
    private val dateChanges = EventChannel<LocalDateTime>()
    val dateChange: Flow<LocalDateTime> = dateChanges.flow
    private val unlocks = EventChannel<Unit>()
    val dateUnlocked: Flow<Unit> = unlocks.flow
    val offerParamsUpdates: Flow<OfferParams?> = flowOf(offerParams)

    /** The offer's types on each day of its availability. */
    val calendarOffers: Flow<CalendarOffers> = flowOf(CalendarOffers(offerParams?.offer?.let { offer ->
        val start = offer.availableStart?.toLocalDate()
        val end = offer.availableEnd?.toLocalDate()
        // An offer available from the 1st to the 3rd of a month yields three days, each mapped to
        // a one-item list of its type, or an empty list when it has no type; a missing bound gives
        // no days.
        if (start == null || end == null) emptyMap()
        else generateSequence(start) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }.associateWith { listOfNotNull(offer.offerType) }
    }.orEmpty()))

    fun saveSelectedDates(model: DestinationModel) {
        confirm.value = Event(model.pickupDateMillis != null && model.dropOffDateMillis != null)
    }

    /** The offer as the server has it now. */
    fun loadOffer(offerId: Int, destinationId: Int) {
        viewModelScope.launch {
            loadedOffer.emit(
                try {
                    // An offer that does not serve the chosen destination is emitted as null, like
                    // a failed request.
                    repository.offer(offerId).takeIf { offer -> offer.stations.orEmpty().any { it.id == destinationId } }
                } catch (e: CancellationException) {
                    // Rethrown so a cancelled launch ends instead of emitting null.
                    throw e
                } catch (e: Exception) {
                    Logger.log("offer $offerId failed: $e")
                    null
                }
            )
        }
    }

    fun saveSelectedOffer(model: DestinationModel, offer: Offer) {
        repository.offerParams = (offerParams ?: OfferParams(model)).copy(
            destinationModel = model,
            offer = offer,
            pickup = offer.originStation,
            pickupDate = model.localDatePickup,
            dropOff = offer.stations?.firstOrNull { it.id == model.selectedDestinationId },
            dropOffDate = model.localDateDropoff
        )
    }
}
