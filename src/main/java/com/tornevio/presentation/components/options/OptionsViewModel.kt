package com.tornevio.presentation.components.options

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.Fuel
import com.tornevio.domain.model.Insurance
import com.tornevio.domain.model.OfferParams
import com.tornevio.domain.model.OptionsModel
import com.tornevio.domain.model.Product
import com.tornevio.domain.model.UserModel
import com.tornevio.presentation.type.MyDetailsMode
import events.EventChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Navigator
import repositories.Repository

/**
 * The booking's options from the server (or as chosen before, when the summary sends the user back): one
 * insurance, protections, one fuel and extras. Confirmed, they go on to the summary, through the personal
 * info when the profile is incomplete, or back to the summary that asked for the change.
 */
class OptionsViewModel(
    params: OfferParams?,
    private val repository: Repository,
    private val navigator: Navigator
) : ViewModel() {

    private var offerParams: OfferParams? = params ?: repository.offerParams

    private val model = MutableStateFlow(offerParams?.optionsModel)
    val options: StateFlow<OptionsModel?> = model

    val userModel: Flow<UserModel?> = repository.user()

    private val editModes = EventChannel<OfferParams>()
    val startEditMode: Flow<OfferParams> = editModes.flow

    init {
        viewModelScope.launch {
            runCatching { repository.refreshUser() }.onFailure { Logger.log("Profile: ${it.localizedMessage}") }
        }
        offerParams?.takeIf { model.value == null }?.let { params ->
            viewModelScope.launch {
                runCatching { repository.bookingOptions(params) }
                    .onSuccess { model.value = it }
                    .onFailure { Logger.log("Options: ${it.localizedMessage}") }
            }
        }
    }

    /** Picks [insurance] or [fuel] (one of each), or switches [insuranceProduct] or [product] on or off. */
    fun updateSelection(
        insurance: Insurance? = null,
        insuranceProduct: Product? = null,
        product: Product? = null,
        fuel: Fuel? = null
    ) {
        val current = model.value ?: return
        model.value = current.copy(
            insurances = current.insurances.map { it.copy(isSelected = insurance?.let { picked -> it.id == picked.id } ?: it.isSelected) },
            insuranceProducts = current.insuranceProducts?.map { it.copy(isSelected = it.isSelected != (it.id == insuranceProduct?.id)) },
            products = current.products?.map { it.copy(isSelected = it.isSelected != (it.id == product?.id)) },
            fuel = current.fuel.map { it.copy(isSelected = fuel?.let { picked -> it.id == picked.id } ?: it.isSelected) }
        )
    }

    fun goToSummary(userDataValid: Boolean) {
        val params = offerParams?.copy(optionsModel = model.value, personalInfo = repository.user().value) ?: return
        offerParams = params
        repository.offerParams = params
        when {
            repository.editMode -> editModes.postEvent(params)
            userDataValid -> navigator.navigate(OptionsFragmentDirections.actionToSummary())
            else -> navigator.navigate(OptionsFragmentDirections.actionToPersonalInfo(MyDetailsMode.PersonalInfo(params)))
        }
    }
}
