/*
 * Fetches the deductible of one trip once, on creation. The flow holds null until that call
 * succeeds and stays null if it fails; the failure is only logged.
 */
package com.tornevio.presentation.components.trips.deductible

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** The deductible of trip [tripId]. */
class DeductibleViewModel(private val tripId: Int, private val repository: Repository) : ViewModel() {

    private val model = MutableStateFlow<DeductibleModel?>(null)

    /**
     * Collectors must handle the null that comes before the data arrives.
     */
    val deductible: Flow<DeductibleModel?> = model

    init {
        viewModelScope.launch {
            runCatching { repository.deductible(tripId) }
                .onSuccess { model.value = it }
                .onFailure { Logger.log("Deductible: ${it.localizedMessage}") }
        }
    }
}
