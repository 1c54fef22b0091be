/*
 * Holds the profile as screen state, filled once from the backend; until that arrives the edit
 * methods do nothing, since update only changes existing data. Saving stores the user through the
 * repository, puts the stored copy into the state and posts it as a saved event; back posts the
 * current state, or an empty user in this mode, without saving. Offer parameters start from the
 * booking modes and reach the repository only through saveOfferParams.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.LocationModel
import com.tornevio.domain.model.OfferParams
import com.tornevio.domain.model.RideModel
import com.tornevio.domain.model.UserModel
import com.tornevio.presentation.components.account.my.details.state.UIState
import com.tornevio.presentation.type.MyDetailsMode
import events.EventChannel
import extensions.ScreenState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/**
 * My details: the profile from the backend, edited as a draft in [mode] and stored on save; the
 * saved events (also sent on back) tell the screen to leave. In the booking modes it also carries
 * the offer's parameters.
 */
class DetailsViewModel(private val mode: MyDetailsMode, private val repository: Repository) : ViewModel() {

    private val state = MutableStateFlow(ScreenState<UIState>())
    private val saved = EventChannel<UIState>()
    /**
     * Only the personal-info and summary modes carry parameters; a later setMode does not change
     * them.
     */
    private var params: OfferParams? = when (mode) {
        is MyDetailsMode.PersonalInfo -> mode.params
        is MyDetailsMode.Summary -> mode.params
        else -> null
    }

    init {
        viewModelScope.launch {
            runCatching { repository.refreshUser() }
                .onSuccess { state.value = ScreenState(UIState(mode, it)) }
                .onFailure { Logger.log("Profile: ${it.localizedMessage}") }
        }
    }

    fun uiState(): StateFlow<ScreenState<UIState>> = state

    fun savedEvents(): EventChannel<UIState> = saved

    fun onBackClicked() = saved.postEvent(state.value.data ?: UIState(mode, UserModel()))

    fun setMode(mode: MyDetailsMode) = update { it.copy(mode = mode) }

    fun updateDraft(user: UserModel) = update { it.copy(user = user) }

    /**
     * A null place is ignored; otherwise the city is replaced by the place's id and name, keeping
     * the rest of the draft.
     */
    fun setCity(place: RideModel?) = place?.let { update { it.copy(user = it.user.copy(city = LocationModel(place.id, place.name))) } }

    fun setCountry(place: RideModel?) = place?.let { update { it.copy(user = it.user.copy(country = LocationModel(place.id, place.name))) } }

    fun saveUser(user: UserModel) {
        viewModelScope.launch {
            runCatching { repository.updateUser(user) }
                .onSuccess { stored ->
                    val current = (state.value.data ?: UIState(mode, stored)).copy(user = stored)
                    state.value = ScreenState(current)
                    saved.postEvent(current)
                }
                .onFailure { Logger.log("Save profile: ${it.localizedMessage}") }
        }
    }

    fun deleteAccount() {
        viewModelScope.launch {
            // Failure is only logged; on success nothing here changes the state or posts an event.
            runCatching { repository.deleteAccount() }.onFailure { Logger.log("Delete account: ${it.localizedMessage}") }
        }
    }

    fun offerParams(): OfferParams? = params

    fun updateOfferParams(params: OfferParams) {
        this.params = params
    }

    fun saveOfferParams() {
        repository.offerParams = params
    }

    private fun update(change: (UIState) -> UIState) {
        state.value.data?.let { state.value = ScreenState(change(it)) }
    }
}
