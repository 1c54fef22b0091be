/*
 * Refreshes the profile from the backend once on creation, logging failures, while the user flow
 * itself comes from the repository. Help and privacy pages go out as one-shot URL events for the
 * screen to open, and the menu is a fixed list of string resources in display order.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.R
import com.tornevio.domain.model.UserModel
import events.EventChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import links.LegalLinks
import logging.Logger
import repositories.Repository

/** The account tab: its menu rows, the signed-in user, the pages it opens in the browser, log out. */
class MyAccountViewModel(private val repository: Repository) : ViewModel() {

    private val urls = EventChannel<String>()
    val webUrl: Flow<String> = urls.flow

    init {
        viewModelScope.launch {
            runCatching { repository.refreshUser() }.onFailure { Logger.log("Profile: ${it.localizedMessage}") }
        }
    }

    fun menu(): Flow<List<Int>> = flowOf(MENU)

    fun user(): Flow<UserModel?> = repository.user()

    fun openFaq() = urls.postEvent(LegalLinks.helpUrl())

    fun openDataProtection() = urls.postEvent(LegalLinks.privacyUrl())

    fun logout() = repository.logout()

    private companion object {
        // The screen receives resource ids rather than text, so it resolves each row's label
        // itself.
        val MENU = listOf(
            R.string.contact_us, R.string.my_details, R.string.my_benefits, R.string.manage_my_alerts, R.string.faq,
            R.string.settings, R.string.quick_guide, R.string.terms_conditions, R.string.data_protection, R.string.log_out
        )
    }
}
