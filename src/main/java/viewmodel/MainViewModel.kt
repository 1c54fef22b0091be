/*
 * Exposes the session's role and the repository's unread count as flows, and asks the repository
 * to refresh that count once when created and again on each refreshBadge call.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.type.UserRole
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository
import session.SessionManager

class MainViewModel(private val repository: Repository, private val session: SessionManager) : ViewModel() {

    init {
        refreshBadge()
    }

    fun userRoleFlow(): Flow<UserRole> = session.roleFlow()

    fun unreadNotificationCount(): Flow<Int> = repository.unreadCount

    fun refreshBadge() {
        viewModelScope.launch {
            // The result is discarded here, and failures are only logged.
            runCatching { repository.unreadNotificationCount() }
                .onFailure { Logger.log("Unread notifications: ${it.localizedMessage}") }
        }
    }
}
