/*
 * Fetches the legal items once, when the view model is created. They are exposed as a state flow
 * that starts as an empty list, and a failed fetch is only logged, so the list stays empty.
 */
package com.tornevio.presentation.components.terms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.TermItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** The backend's legal pages. */
class TermsViewModel(private val repository: Repository) : ViewModel() {

    private val items = MutableStateFlow<List<TermItem>>(emptyList())

    init {
        viewModelScope.launch {
            runCatching { repository.legalItems() }.onSuccess { items.value = it }
                .onFailure { Logger.log("Legal items: ${it.localizedMessage}") }
        }
    }

    /**
     * Each collector first gets the current list, which may still be the empty start value.
     */
    fun terms(): Flow<List<TermItem>> = items
}
