/*
 * Loads the contact list once, when the view model is created, into a state flow that starts
 * empty, so collectors of contacts get the current list at once. A failed load is only logged and
 * leaves the list empty.
 */
package contactviewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.ContactModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** The backend's ways to reach the service, for the contact grid. */
class ContactBaseViewModel(private val repository: Repository) : ViewModel() {

    private val items = MutableStateFlow<List<ContactModel>>(emptyList())
    val contacts: Flow<List<ContactModel>> = items

    init {
        viewModelScope.launch {
            runCatching { repository.contacts() }.onSuccess { items.value = it }
                .onFailure { Logger.log("Contacts: ${it.localizedMessage}") }
        }
    }
}
