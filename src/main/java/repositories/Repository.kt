package repositories

import com.tornevio.domain.model.NotificationTokenModel
import com.tornevio.domain.type.UserRole
import session.SessionManager

/** The app's data: the backend through [api], and the session. */
class Repository(private val api: Api, private val session: SessionManager) {

    /** The session's role, whose graph the app shows. */
    fun navigationConfig(): UserRole = session.roleFlow().value

    suspend fun registerToken(token: String) {
        api.registerToken(NotificationTokenModel(token))
    }

    suspend fun unreadNotificationCount(): Int = api.unreadNotificationCount().get("count").asInt
}
