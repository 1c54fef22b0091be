/*
 * Passes the session manager's user-role flow straight through to observers and keeps no state of
 * its own.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import com.tornevio.domain.type.UserRole
import kotlinx.coroutines.flow.Flow
import session.SessionManager

class StartViewModel(private val session: SessionManager) : ViewModel() {
    fun observeUserRole(): Flow<UserRole> = session.roleFlow()
}
