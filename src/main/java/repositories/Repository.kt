package repositories

import com.google.gson.JsonObject
import com.tornevio.domain.model.ConnectModel
import com.tornevio.domain.model.RegistrationModel
import session.SessionManager

/** The app's data: the backend through [api], and the session. */
class Repository(private val api: Api, private val session: SessionManager) {

    /** Signs in and starts the session. */
    suspend fun login(email: String, password: String) {
        session.startSession(api.login(ConnectModel(email, password)))
    }

    /** Registers the user; the answer is the verification code. */
    suspend fun register(model: RegistrationModel): String = api.register(model).get("code").asString

    suspend fun verify(code: String) {
        api.verify(JsonObject().apply { addProperty("code", code) })
    }

    suspend fun resetPassword(email: String) {
        api.resetPassword(JsonObject().apply { addProperty("email", email) })
    }

    suspend fun unreadNotificationCount(): Int = api.unreadNotificationCount().get("count").asInt
}
