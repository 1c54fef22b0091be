package repositories

import com.google.gson.JsonObject
import com.tornevio.domain.model.Benefit
import com.tornevio.domain.model.ConnectModel
import com.tornevio.domain.model.ContactModel
import com.tornevio.domain.model.NotificationSettingsModel
import com.tornevio.domain.model.NotificationTokenModel
import com.tornevio.domain.type.UserRole
import com.tornevio.domain.model.RegistrationModel
import com.tornevio.domain.model.TermItem
import com.tornevio.domain.model.TripModel
import com.tornevio.domain.model.UserModel
import com.tornevio.domain.model.UserUpdateRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import com.tornevio.domain.model.FilterModel
import com.tornevio.domain.model.FilterResponse
import com.tornevio.domain.model.Offer
import com.tornevio.domain.model.OfferParams
import com.tornevio.domain.model.RideModel
import com.tornevio.domain.model.StationsResponse
import com.tornevio.domain.type.SearchType
import java.time.LocalDate
import session.SessionManager
import com.tornevio.domain.model.BookingResponse
import com.tornevio.domain.model.BookingsRequest
import com.tornevio.domain.model.CheckPaymentResponse
import com.tornevio.domain.model.ContactInformationResponse
import com.tornevio.domain.model.OptionsModel
import com.tornevio.domain.type.PaymentType
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import com.tornevio.domain.model.Alert
import com.tornevio.domain.model.NotificationsResponse
import com.tornevio.presentation.ui.destination.DestinationModel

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

    /** The unread notifications, as the server last counted them. */
    val unreadCount = MutableStateFlow(0)

    suspend fun unreadNotificationCount(): Int = api.unreadNotificationCount().get("count").asInt.also { unreadCount.value = it }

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
    private val user = MutableStateFlow<UserModel?>(null)

    /** The signed-in user's profile as the backend last gave it; null until read. */
    fun user(): StateFlow<UserModel?> = user

    suspend fun refreshUser(): UserModel = api.profile().also { user.value = it }

    /** Ends the session; the main host then leaves for the sign-in host. */
    fun logout() {
        user.value = null
        session.endSession()
    }

    suspend fun updateUser(model: UserModel): UserModel =
        api.updateProfile(UserUpdateRequest.fromUserModel(model)).also { user.value = it }

    /** Deletes the user on the backend; the session then ends. */
    suspend fun deleteAccount() {
        api.deleteProfile()
        logout()
    }

    suspend fun changePassword(currentPassword: String, newPassword: String) {
        api.changePassword(JsonObject().apply {
            addProperty("currentPassword", currentPassword)
            addProperty("newPassword", newPassword)
        })
    }

    suspend fun notificationSettings(): NotificationSettingsModel = api.notificationSettings()

    suspend fun updateNotificationSettings(settings: NotificationSettingsModel): NotificationSettingsModel =
        api.updateNotificationSettings(settings)

    /** The session's role, whose nav graph a push's landing page opens in. */
    fun navigationConfig(): UserRole = session.roleFlow().value

    /** Sends the device's new push token to the backend. */
    suspend fun registerToken(token: String) {
        api.registerToken(NotificationTokenModel(token))
    }
    /** The booking being put together, from the offer picked on Home through the booking's steps. */
    var offerParams: OfferParams? = null

    suspend fun stations(): StationsResponse = api.stations()

    suspend fun searchPlaces(query: String, type: SearchType): List<RideModel> = api.places(query, type.name)

    suspend fun filters(): FilterResponse = api.filters()

    /**
     * Offers from the place [from] to the place [to] (a station's or a city's id), for the stay from
     * [start] to [end], that the selected [filters] let through.
     */
    suspend fun offers(from: Int?, to: Int?, start: LocalDate?, end: LocalDate?, filters: FilterResponse?): List<Offer> {
        fun List<FilterModel>?.selected() = orEmpty().filter { it.isSelected }.flatMap { it.filterValues.orEmpty() }.joinToString(",")
        val params = mapOf(
            "from" to from?.toString(), "to" to to?.toString(), "start" to start?.toString(), "end" to end?.toString(),
            "types" to filters?.types.selected(), "fuelPolicies" to filters?.fuelPolicies.selected(),
            "categories" to filters?.categories.selected()
        )
        return api.offers(params.filterValues { !it.isNullOrEmpty() }.mapValues { it.value!! })
    }

    suspend fun offer(id: Int): Offer = api.offer(id)

    suspend fun legalItems(): List<TermItem> = api.legalItems()

    suspend fun contacts(): List<ContactModel> = api.contacts()

    suspend fun benefit(): Benefit = api.benefit()

    suspend fun alerts(): List<Alert> = api.alerts()

    /** An alert on the route from [destination]'s departure to its destination, and its dates. */
    suspend fun createAlert(destination: DestinationModel, notifyViaEmail: Boolean): Alert =
        api.createAlert(JsonObject().apply {
            addProperty("fromId", destination.departureId)
            addProperty("fromName", destination.departure)
            addProperty("toId", destination.destinationId)
            addProperty("toName", destination.destination)
            addProperty("notifyViaEmail", notifyViaEmail)
            addProperty("startDateMs", destination.pickupDateMillis)
            addProperty("endDateMs", destination.dropOffDateMillis)
        })

    suspend fun updateAlert(id: String, notifyViaEmail: Boolean): Alert =
        api.updateAlert(id, JsonObject().apply { addProperty("notifyViaEmail", notifyViaEmail) })

    suspend fun deleteAlert(id: String) {
        api.deleteAlert(id)
    }

    /** The list reads the notifications on the server: the unread count is asked again. */
    suspend fun notifications(): NotificationsResponse = api.notifications().also { runCatching { unreadNotificationCount() } }

    /** Whether the booking's summary sent the user back to change a step, to come back to it. */
    var editMode: Boolean = false

    /** The booking as the server takes it: the offer, its stations and times, and the chosen options. */
    private fun OfferParams.request(): BookingsRequest {
        fun LocalDateTime?.millis() = this?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli()
        val products = optionsModel?.products.orEmpty() + optionsModel?.insuranceProducts.orEmpty()
        return BookingsRequest(
            pickup?.id, dropOff?.id, optionsModel?.fuel?.firstOrNull { it.isSelected }?.id,
            optionsModel?.insurances?.firstOrNull { it.isSelected }?.id, offer?.id, mergedPickupDateTime.millis(),
            products.filter { it.isSelected }.map { it.id }, mergedDropOffDateTime.millis()
        )
    }

    /** The options for the booking; Gson skips the constructor, so their uuid is given here. */
    suspend fun bookingOptions(params: OfferParams): OptionsModel =
        api.bookingOptions(params.request()).apply { uuid = UUID.randomUUID().toString() }

    suspend fun bookingSummary(params: OfferParams): ContactInformationResponse =
        api.bookingSummary(params.request(), params.voucher)

    suspend fun bookingPayment(params: OfferParams, methodId: String): CheckPaymentResponse =
        api.bookingPayment(params.request(), methodId, params.voucher)

    suspend fun createBooking(params: OfferParams, paymentType: PaymentType, paymentIntentId: String? = null): BookingResponse =
        api.createBooking(params.request(), paymentType.name, params.voucher, paymentIntentId)

    suspend fun bookingFeedback(bookingId: Int, text: String?, positive: Boolean) {
        api.bookingFeedback(bookingId, JsonObject().apply {
            addProperty("text", text)
            addProperty("positive", positive)
        })
    }
}
