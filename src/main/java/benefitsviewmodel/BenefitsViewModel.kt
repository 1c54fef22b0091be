/*
 * Loads the benefit once, when the view model is created. benefit emits only after a successful
 * load, because the null start value is filtered out. A failed load is only logged and leaves
 * collectors waiting. user reads the repository's current user on each access and falls back to a
 * default UserModel when none is set.
 */
package benefitsviewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.Benefit
import com.tornevio.domain.model.UserModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** The user's benefit code from the backend, and the user the account tab has read. */
class BenefitsViewModel(private val repository: Repository) : ViewModel() {

    private val loaded = MutableStateFlow<Benefit?>(null)
    val benefit: Flow<Benefit> = loaded.filterNotNull()

    val user: UserModel
        get() = repository.user().value ?: UserModel()

    init {
        viewModelScope.launch {
            runCatching { repository.benefit() }.onSuccess { loaded.value = it }
                .onFailure { Logger.log("Benefits: ${it.localizedMessage}") }
        }
    }
}
