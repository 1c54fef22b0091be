package com.tornevio.presentation.components.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.R
import com.tornevio.core.utils.flow.Event
import com.tornevio.domain.model.DestinationLocationModel
import com.tornevio.domain.model.FilterModel
import com.tornevio.domain.model.FilterResponse
import com.tornevio.domain.model.Offer
import com.tornevio.domain.model.OfferParams
import com.tornevio.domain.model.StationsResponse
import com.tornevio.domain.type.UserRole
import com.tornevio.presentation.components.home.HomeFragment.ScreenState
import com.tornevio.presentation.ui.destination.DestinationFilterState
import com.tornevio.presentation.ui.destination.DestinationModel
import events.EventChannel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository
import retrofit2.HttpException
import session.SessionManager

/**
 * The home search. Its two ends are a pick-up and a drop-off place, each a station tapped on the map
 * or a city from the search fields; with the dates and the filters they give the offers:
 * - no end: the stations, for picking the pick-up ([isPickUp]) or the drop-off;
 * - the pick-up only: the offers leaving it ([routeFlow]), whose drop-off stations can be picked next;
 * - the drop-off only: the offers going there ([originFlow]), whose pick-up stations can be picked next;
 * - both: that route's offers ([routeFlow], [resultsFlow]), sorted by [Offer.sortNumber].
 * A search the user started that finds no offer reports [errorFlow].
 */
class HomeViewModel(
    private val repository: Repository,
    private val session: SessionManager,
    private val context: Context
) : ViewModel() {

    /** Whether the next station picked is the pick-up (else the drop-off). */
    var isPickUp = true
        private set
    val screenState = MutableStateFlow(ScreenState.HOME_MAP)

    val loginRequired: Flow<Boolean> = session.roleFlow().map { it != UserRole.AUTHORIZE }
    private val urls = EventChannel<String>()
    val urlFlow: Flow<String> = urls.flow
    private val finish = EventChannel<Unit>()
    val finishFlow: Flow<Unit> = finish.flow
    private val errors = Channel<String>(Channel.UNLIMITED)
    val errorFlow: Flow<String> = errors.receiveAsFlow()

    private val direction = MutableStateFlow(Event(Unit))
    val directionFlow: Flow<Event<Unit>> = direction
    private val departureStations = MutableSharedFlow<Event<StationsResponse?>>(replay = 1)
    val departureFlow: Flow<Event<StationsResponse?>> = departureStations
    private val destinationStations = MutableSharedFlow<Event<StationsResponse?>>(replay = 1)
    val destinationFlow: Flow<Event<StationsResponse?>> = destinationStations
    private val origins = MutableSharedFlow<Event<List<Offer>>>(replay = 1)
    val originFlow: Flow<Event<List<Offer>>> = origins
    private val routes = MutableSharedFlow<Event<List<Offer>>>(replay = 1)
    val routeFlow: Flow<Event<List<Offer>>> = routes
    private val selectedDestination = MutableStateFlow<Event<DestinationModel?>?>(null)
    val destinationSelectedFlow: Flow<Event<DestinationModel?>?> = selectedDestination
    private val results = MutableSharedFlow<Event<List<Offer>?>>(replay = 1)
    val resultsFlow: Flow<Event<List<Offer>?>> = results
    private val polyline = MutableSharedFlow<Event<Unit>>(replay = 1)
    val drawPolylineFlow: Flow<Event<Unit>> = polyline
    private val filterSelection = MutableStateFlow(DestinationFilterState(false, ""))
    val filterSelectionFlow: Flow<DestinationFilterState> = filterSelection

    private var stations: StationsResponse? = null
    private var serverFilters: FilterResponse? = null
    private var filters: FilterResponse? = null
    private var destinationModel = DestinationModel()
    private var pickup: DestinationLocationModel? = null
    private var dropOff: DestinationLocationModel? = null
    private var searchJob: Job? = null
    private var searchEnabled = true
    private var restoring = false
    private var restoreNeeded = true
    private var restored = false

    init {
        viewModelScope.launch {
            stations = call { repository.stations() }
            serverFilters = call { repository.filters() }
            filters = serverFilters
            search()
        }
    }

    fun getPickupModel(): DestinationLocationModel? = pickup

    fun getDropOffModel(): DestinationLocationModel? = dropOff

    fun getDestinationModel(): DestinationModel = destinationModel

    /** The search of the fields, while it names a place. */
    fun getCurrentDestination(): DestinationModel? =
        destinationModel.takeIf { it.departure.isNotEmpty() || it.destination.isNotEmpty() }

    /** The sheet's own copy of the server's filter lists, with the last confirmed choice ticked. */
    fun getLastFilters(): FilterResponse? = serverFilters?.run {
        fun List<FilterModel>?.ticked(chosen: List<FilterModel>?) =
            this?.map { model -> model.copy(isSelected = chosen.orEmpty().any { it.id == model.id && it.isSelected }) }
        FilterResponse(types.ticked(filters?.types), fuelPolicies.ticked(filters?.fuelPolicies), categories.ticked(filters?.categories))
    }

    /** The search fields changed: their places become the ends, their dates the stay. */
    fun setDestinationModel(model: DestinationModel) {
        // A restored destination is searched without reporting an empty result; the user's own are reported.
        if (restoring) restoring = false else searchEnabled = true
        destinationModel = model
        pickup = endOf(model.departureId, model.departure, model.departureLatitude, model.departureLongitude, pickup)
        dropOff = endOf(model.destinationId, model.destination, model.destinationLatitude, model.destinationLongitude, dropOff)
        search()
    }

    /** The end a field names: the station already picked there, or the field's city; none for an empty field. */
    private fun endOf(id: Int?, name: String, latitude: Double?, longitude: Double?, current: DestinationLocationModel?) = when {
        id == null -> null
        current?.id == id -> current
        else -> DestinationLocationModel(id, name, latitude, longitude, cityName = name, cityId = id)
    }

    fun pickupSelected(station: DestinationLocationModel) {
        pickup = station
        showSelection(destinationModel.copy(
            departure = station.name.orEmpty(), departureId = station.id,
            departureLatitude = station.latitude, departureLongitude = station.longitude
        ))
    }

    fun dropOffSelected(station: DestinationLocationModel) {
        dropOff = station
        showSelection(destinationModel.copy(
            destination = station.name.orEmpty(), destinationId = station.id,
            destinationLatitude = station.latitude, destinationLongitude = station.longitude
        ))
    }

    /** The fields show [model], and it is searched. */
    private fun showSelection(model: DestinationModel) {
        searchEnabled = true
        destinationModel = model
        selectedDestination.value = Event(model)
        search()
    }

    fun setPickUpMode(isPickUp: Boolean) {
        this.isPickUp = isPickUp
        if (pickup == null && dropOff == null) showStations()
        direction.value = Event(Unit)
    }

    fun setSelectedFilters(selected: FilterResponse) {
        filters = selected
        val count = listOfNotNull(selected.types, selected.fuelPolicies, selected.categories).flatten().count { it.isSelected }
        filterSelection.value = DestinationFilterState(count > 0, if (count > 0) count.toString() else "")
        searchEnabled = true
        search()
    }

    /** The booking starts from the search [model] and, when one was tapped, its [offer]. */
    fun selectOffer(model: DestinationModel, offer: Offer? = null) {
        repository.offerParams = OfferParams(
            destinationModel = model,
            offer = offer,
            pickup = offer?.originStation,
            dropOff = offer?.stations?.let { drops -> drops.firstOrNull { it.id == dropOff?.id } ?: drops.firstOrNull() }
        )
    }

    /** A back press: the chosen ends are cleared, or with none the app closes. */
    fun clearDestinations() {
        if (pickup == null && dropOff == null) finish.postEvent(Unit) else resetSearch()
    }

    /** Back to the stations with empty fields. */
    fun resetSearch() {
        pickup = null
        dropOff = null
        isPickUp = true
        showSelection(DestinationModel())
    }

    /** Drops a search error not shown yet. */
    fun clearSearch() {
        while (errors.tryReceive().isSuccess) Unit
    }

    fun setSearchEnabled(enabled: Boolean) {
        searchEnabled = enabled
    }

    fun needsReset(): Boolean = restored

    fun setRestored(restored: Boolean) {
        this.restored = restored
    }

    fun needsRestore(): Boolean = restoreNeeded

    fun setRestoreNeeded(needed: Boolean) {
        restoreNeeded = needed
        if (!needed) restoring = true
    }

    private fun showStations() {
        val all = stations ?: return
        (if (isPickUp) departureStations else destinationStations).tryEmit(Event(all))
    }

    private fun search() {
        searchJob?.cancel()
        val from = pickup
        val to = dropOff
        if (from == null && to == null) {
            screenState.value = ScreenState.HOME_MAP
            routes.resetReplayCache()
            origins.resetReplayCache()
            results.resetReplayCache()
            showStations()
            direction.value = Event(Unit)
            return
        }
        isPickUp = from == null
        screenState.value = when {
            from != null && to != null -> ScreenState.HOME_MAP_OFFERS
            from != null -> ScreenState.HOME_MAP_DROP_OFFS
            else -> ScreenState.HOME_MAP
        }
        val report = searchEnabled
        val model = destinationModel
        searchJob = viewModelScope.launch {
            val offers = call {
                repository.offers(from?.id, to?.id, model.localDatePickup, model.localDateDropoff, filters)
            }?.sortedBy { it.sortNumber } ?: return@launch
            if (offers.isEmpty() && report) errors.trySend(context.getString(R.string.home_no_offers))
            if (from != null) {
                origins.resetReplayCache()
                routes.emit(Event(offers))
            } else {
                routes.resetReplayCache()
                origins.emit(Event(offers))
            }
            if (from != null && to != null) {
                results.emit(Event(offers))
                polyline.emit(Event(Unit))
            }
            direction.value = Event(Unit)
        }
    }

    /** The backend's answer; a refused session ends it, and the user has to sign in again. */
    private suspend fun <T> call(block: suspend () -> T): T? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (e is HttpException && e.code() == 401) session.endSession() else Logger.log("home search failed: $e")
        null
    }
}
