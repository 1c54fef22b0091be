/*
 * Hands the session manager's user-role flow to its observers and holds no state of its own.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import com.tornevio.domain.type.UserRole
import kotlinx.coroutines.flow.Flow
import session.SessionManager

class SessionViewModel(private val session: SessionManager) : ViewModel() {
    fun roles(): Flow<UserRole> = session.roleFlow()
}
