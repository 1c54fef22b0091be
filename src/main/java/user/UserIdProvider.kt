package user

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import session.SessionManager

object UserIdProvider : KoinComponent {
    private val session: SessionManager by inject()

    /** The signed-in user's id, empty when nobody is signed in. */
    fun currentUserId(): String = session.userId().orEmpty()
}
