package repositories

import com.google.gson.JsonObject
import com.tornevio.domain.model.ConnectModel
import com.tornevio.domain.model.RegistrationModel
import com.tornevio.domain.model.TripModel
import kotlinx.coroutines.flow.MutableStateFlow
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

    /** The trip picked in My trips, which the trip screens show. */
    val currentTrip = MutableStateFlow<TripModel?>(null)

    suspend fun trips(): List<TripModel> = api.trips()

    suspend fun cancelTrip(id: Int) {
        api.cancelTrip(id)
    }

    suspend fun sendFeedback(id: Int, text: String) {
        api.sendFeedback(id, JsonObject().apply { addProperty("text", text) })
    }

    suspend fun documentation(tripId: Int) = api.documentation(tripId)

    suspend fun documentationToken(tripId: Int, step: Int, fromInsypt: Boolean): String =
        api.documentationToken(tripId, step, JsonObject().apply { addProperty("fromInsypt", fromInsypt) }).get("token").asString

    suspend fun markDocumentation(tripId: Int, step: Int) {
        api.markDocumentation(tripId, step)
    }

    suspend fun deductible(tripId: Int) = api.deductible(tripId)

    suspend fun payment(tripId: Int) = api.payment(tripId)

    suspend fun sendInvoiceCopy(tripId: Int) {
        api.sendInvoiceCopy(tripId)
    }

    suspend fun vehicleInfo(tripId: Int) = api.vehicleInfo(tripId)

    suspend fun voucher(tripId: Int) = api.voucher(tripId)
}
