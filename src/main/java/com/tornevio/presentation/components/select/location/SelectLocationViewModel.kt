package com.tornevio.presentation.components.select.location

import androidx.lifecycle.ViewModel
import com.tornevio.R
import com.tornevio.core.utils.flow.Event
import com.tornevio.domain.model.DestinationLocationModel
import com.tornevio.domain.model.OfferParams
import com.tornevio.presentation.components.select.location.SelectLocationFragment.ScreenState.DROP_OFF_SELECT_TIME
import com.tornevio.presentation.components.select.location.SelectLocationFragment.ScreenState.PICKUP_SELECT_TIME
import com.tornevio.presentation.components.select.location.picker.StepTimePickerParams
import com.tornevio.presentation.ui.calendar.LeadingTimeHelper
import com.tornevio.presentation.ui.destination.DestinationModel
import events.EventChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import navigation.Navigator
import repositories.Repository
import selection.TimeSelection
import utils.DateUtils
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Date

/**
 * The time step of the booking ([Repository.offerParams]): the pick-up hour at the offer's station on the
 * pick-up day, then the drop-off station and hour, within the stations' opening hours and the offer's
 * availability; then on to the options.
 */
class SelectLocationViewModel(private val repository: Repository, private val navigator: Navigator) : ViewModel() {

    var offerParams: OfferParams? = repository.offerParams
        private set

    private val state = MutableStateFlow(PICKUP_SELECT_TIME)
    val screenState: StateFlow<SelectLocationFragment.ScreenState> = state

    private val pickups = MutableStateFlow<Event<TimeSelection?>?>(null)
    val pickupDetails: Flow<Event<TimeSelection?>> = pickups.filterNotNull()
    private val dropOffs = MutableStateFlow<Event<OfferParams?>?>(null)
    val dropOffDetails: Flow<Event<OfferParams?>> = dropOffs.filterNotNull()
    private val shownMarkers = MutableStateFlow<List<DestinationLocationModel>?>(null)
    val markers: Flow<List<DestinationLocationModel>?> = shownMarkers

    private val closes = EventChannel<Unit>()
    val closeScreen: Flow<Unit> = closes.flow
    private val missingLocations = EventChannel<DestinationModel>()
    val noLocationFound: Flow<DestinationModel> = missingLocations.flow
    private val pickupTimeErrors = EventChannel<Unit>()
    val pickupTimeError: Flow<Unit> = pickupTimeErrors.flow
    private val dateChanges = EventChannel<LocalDateTime>()
    val changeDateRequest: Flow<LocalDateTime> = dateChanges.flow
    private val dateOverErrors = EventChannel<Unit>()
    val dateOverError: Flow<Unit> = dateOverErrors.flow

    private val loading = MutableStateFlow(false)
    private var selectedTime: LocalTime? = null
    private val leadingTimes = LeadingTimeHelper()

    init {
        showPickupStep()
    }

    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }

    /**
     * The pick-up station on the pick-up day: closed gives the pick-up time error; no hour left today gives
     * the next day it opens to change to.
     */
    private fun showPickupStep() {
        val params = offerParams
        if (params?.pickup == null || params.dropOff == null) {
            missingLocations.postEvent(params?.destinationModel ?: DestinationModel())
            return
        }
        state.value = PICKUP_SELECT_TIME
        selectedTime = null
        val date = params.pickupDate ?: LocalDate.now()
        val earliest = leadingTimes.findLeadingTime(date, params.pickup, true)
        if (earliest == null) {
            if (openingWindow(params.pickup, date) == null || date.isBefore(LocalDate.now())) {
                pickupTimeErrors.postEvent(Unit)
            } else {
                generateSequence(date.plusDays(1)) { it.plusDays(1) }.take(7)
                    .firstNotNullOfOrNull { day -> openingWindow(params.pickup, day)?.let { day.atTime(it.first) } }
                    ?.let(dateChanges::postEvent) ?: pickupTimeErrors.postEvent(Unit)
            }
        }
        shownMarkers.value = listOf(params.pickup)
        pickups.value = Event(TimeSelection(earliest?.let(date::atTime)))
    }

    fun onBackPressed() {
        if (state.value == DROP_OFF_SELECT_TIME) showPickupStep() else closes.postEvent(Unit)
    }

    /** Moves the pick-up to [date] (and the drop-off as far), as the date step would have. */
    fun changeDate(date: Date) {
        val params = offerParams ?: return
        val day = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
        val shift = java.time.temporal.ChronoUnit.DAYS.between(params.pickupDate ?: day, day)
        val dropOffDay = params.dropOffDate?.plusDays(shift)
        val model = params.destinationModel.copy().apply {
            pickupDateMillis = DateUtils.toMillis(day)
            dropOffDateMillis = DateUtils.toMillis(dropOffDay)
        }
        offerParams = params.copy(destinationModel = model, pickupDate = day, dropOffDate = dropOffDay)
        showPickupStep()
    }

    /** A drop-off station of the offer picked on the map. */
    fun setDropOffLocation(location: DestinationLocationModel) {
        val params = offerParams ?: return
        val station = params.offer?.stations?.firstOrNull { it.id == location.id } ?: return
        offerParams = params.copy(dropOff = station)
        if (state.value == DROP_OFF_SELECT_TIME) dropOffs.value = Event(offerParams)
    }

    fun selectTime(time: LocalTime) {
        selectedTime = time
    }

    fun setPickupTime(time: LocalTime) {
        offerParams = offerParams?.copy(pickupTime = time)
    }

    /** The offer's drop-off stations; past the offer's last day or with the station closed, the date is over. */
    fun showDropOffStep() {
        val params = offerParams ?: return
        state.value = DROP_OFF_SELECT_TIME
        selectedTime = null
        val date = params.dropOffDate ?: params.pickupDate ?: LocalDate.now()
        val lastDay = params.offer?.availableEnd?.toLocalDate()
        if (lastDay != null && date.isAfter(lastDay) || openingWindow(params.dropOff, date) == null) {
            dateOverErrors.postEvent(Unit)
        }
        shownMarkers.value = params.offer?.stations.orEmpty().ifEmpty { listOfNotNull(params.dropOff) }
        dropOffs.value = Event(params)
    }

    /** The drop-off hour confirmed: the booking goes on to its options. */
    fun confirmDropOff() {
        val params = offerParams?.copy(dropOffTime = selectedTime) ?: return
        offerParams = params
        repository.offerParams = params
        navigator.navigate(SelectLocationFragmentDirections.actionNextStep().setParams(params))
    }

    /** Back from the options: the hours are picked again. */
    fun clearSelection() {
        offerParams = offerParams?.copy(pickupTime = null, dropOffTime = null)
        showPickupStep()
    }

    fun selectedMarker(markers: List<DestinationLocationModel>): DestinationLocationModel? =
        markers.firstOrNull { it.id == offerParams?.dropOff?.id }

    /** The station's hours on [localDate], e.g. "08:00 - 20:00"; null when it is closed. */
    fun openingHours(location: DestinationLocationModel?, localDate: LocalDate?, isPickUp: Boolean): String? =
        openingWindow(location, localDate ?: LocalDate.now())?.let { "${it.first} - ${it.second}" }

    /**
     * The hours to choose from on [date]: the station's opening hours, from its leading time on a pick-up
     * today, after the pick-up on a drop-off the same day, and until the offer ends on its last day.
     */
    fun stepTimePickerParams(date: LocalDate, params: OfferParams, isPickUp: Boolean): StepTimePickerParams? {
        val station = if (isPickUp) params.pickup else params.dropOff
        val window = openingWindow(station, date) ?: return null
        var min = if (isPickUp) leadingTimes.findLeadingTime(date, station, true) ?: return null else window.first
        if (!isPickUp && date == params.pickupDate && params.pickupTime != null) min = maxOf(min, params.pickupTime.plusHours(1))
        var max = window.second
        params.offer?.availableEnd?.takeIf { it.toLocalDate() == date }?.let { max = minOf(max, it.toLocalTime()) }
        return StepTimePickerParams.Builder().apply {
            title = if (isPickUp) R.string.app_pickup_time else R.string.app_dropoff_time
            minTime = min
            maxTime = max
            timeSelected = params.offer?.earliestPickupTime?.toLocalTime()?.takeIf { isPickUp }
            multipleOpeningHours = arrayListOf(window)
        }.build()
    }

    /** Opening and closing time of [station] on [date] (its hours are "08:00-20:00" per weekday, Monday first). */
    private fun openingWindow(station: DestinationLocationModel?, date: LocalDate): Pair<LocalTime, LocalTime>? {
        val hours = station?.hours?.getOrNull(date.dayOfWeek.value - 1)?.split("-")?.takeIf { it.size == 2 } ?: return null
        return LocalTime.parse(hours[0].trim()) to LocalTime.parse(hours[1].trim())
    }
}
