/*
 * Declares the backend's Retrofit endpoints, every one a suspend function. They cover sign-in and
 * registration, trips and their documentation, payment and vehicle, the profile and notification
 * settings, stations, places and offers, legal and contact content, alerts, notifications, and the
 * booking steps. Loose bodies and answers travel as Gson JsonObject, whose fields Repository
 * writes and reads. Retrofit throws on a non-2xx answer, so every caller must catch errors.
 */
package repositories

import com.google.gson.JsonObject
import com.tornevio.domain.model.Benefit
import com.tornevio.domain.model.ConnectModel
import com.tornevio.domain.model.ConnectResponse
import com.tornevio.domain.model.ContactModel
import com.tornevio.domain.model.NotificationSettingsModel
import com.tornevio.domain.model.NotificationTokenModel
import com.tornevio.domain.model.PaymentModel
import com.tornevio.domain.model.RegistrationModel
import com.tornevio.domain.model.TermItem
import com.tornevio.domain.model.TripCarModel
import com.tornevio.domain.model.TripModel
import com.tornevio.domain.model.UserModel
import com.tornevio.domain.model.VoucherInfo
import com.tornevio.presentation.components.trips.deductible.DeductibleModel
import model.DocumentationItemModel
import com.tornevio.domain.model.UserUpdateRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import com.tornevio.domain.model.FilterResponse
import com.tornevio.domain.model.Offer
import com.tornevio.domain.model.RideModel
import com.tornevio.domain.model.StationsResponse
import com.tornevio.domain.model.BookingResponse
import com.tornevio.domain.model.BookingsRequest
import com.tornevio.domain.model.CheckPaymentResponse
import com.tornevio.domain.model.ContactInformationResponse
import com.tornevio.domain.model.OptionsModel
import com.tornevio.domain.model.Alert
import com.tornevio.domain.model.NotificationsResponse

/** The backend's HTTP API. */
interface Api {
    /**
     * Repository hands the answer straight to the session to start it.
     */
    @POST("auth/login")
    suspend fun login(@Body body: ConnectModel): ConnectResponse

    /** Answers with the verification code that the verification screen confirms. */
    @POST("auth/register")
    suspend fun register(@Body body: RegistrationModel): JsonObject

    /**
     * Body: the code under "code". Repository ignores the answer.
     */
    @POST("auth/verify")
    suspend fun verify(@Body body: JsonObject): JsonObject

    /**
     * Body: the email under "email".
     */
    @POST("auth/reset-password")
    suspend fun resetPassword(@Body body: JsonObject): JsonObject

    /**
     * The number comes under "count", and Repository copies it into its unreadCount flow.
     */
    @GET("notifications/unread-count")
    suspend fun unreadNotificationCount(): JsonObject

    /**
     * When this throws, TripsViewModel logs the error and emits the list it loaded last.
     */
    @GET("trips")
    suspend fun trips(): List<TripModel>

    /**
     * The answer body is not read; only whether the call throws matters.
     */
    @POST("trips/{id}/cancel")
    suspend fun cancelTrip(@Path("id") id: Int): JsonObject

    /**
     * Body: the feedback under "text".
     */
    @POST("trips/{id}/feedback")
    suspend fun sendFeedback(@Path("id") id: Int, @Body body: JsonObject): JsonObject

    @GET("trips/{id}/documentation")
    suspend fun documentation(@Path("id") id: Int): List<DocumentationItemModel>

    /** Answers with the token that opens the step in the documentation app. */
    @POST("trips/{id}/documentation/{step}/token")
    suspend fun documentationToken(@Path("id") id: Int, @Path("step") step: Int, @Body body: JsonObject): JsonObject

    /**
     * Repository ignores the answer; a normal return counts as done.
     */
    @POST("trips/{id}/documentation/{step}/done")
    suspend fun markDocumentation(@Path("id") id: Int, @Path("step") step: Int): JsonObject

    @GET("trips/{id}/deductible")
    suspend fun deductible(@Path("id") id: Int): DeductibleModel

    /**
     * PaymentPresenter calls this once when it is created.
     */
    @GET("trips/{id}/payment")
    suspend fun payment(@Path("id") id: Int): PaymentModel

    /**
     * PaymentPresenter posts its sent event only when this returns without throwing.
     */
    @POST("trips/{id}/invoice-copy")
    suspend fun sendInvoiceCopy(@Path("id") id: Int): JsonObject

    @GET("trips/{id}/vehicle")
    suspend fun vehicleInfo(@Path("id") id: Int): TripCarModel

    @GET("trips/{id}/voucher")
    suspend fun voucher(@Path("id") id: Int): List<VoucherInfo>
    /**
     * Repository keeps the answer as the current user.
     */
    @GET("users/me")
    suspend fun profile(): UserModel

    /**
     * The body is built from a whole UserModel, and the answer replaces the cached user.
     */
    @PUT("users/me")
    suspend fun updateProfile(@Body body: UserUpdateRequest): UserModel

    /**
     * Repository ends the session only after this returns; if it throws, the session stays.
     */
    @DELETE("users/me")
    suspend fun deleteProfile(): JsonObject

    /**
     * Body: currentPassword and newPassword.
     */
    @POST("users/me/password")
    suspend fun changePassword(@Body body: JsonObject): JsonObject

    @GET("users/me/notification-settings")
    suspend fun notificationSettings(): NotificationSettingsModel

    /**
     * Sends the whole settings object and returns what the server stored.
     */
    @PUT("users/me/notification-settings")
    suspend fun updateNotificationSettings(@Body body: NotificationSettingsModel): NotificationSettingsModel

    /** The device's push token, which the backend keeps for the signed-in user. */
    @PUT("users/me/notification-token")
    suspend fun registerToken(@Body body: NotificationTokenModel): JsonObject
    @GET("stations")
    suspend fun stations(): StationsResponse

    /** Cities or countries ([type] CITY or COUNTRY) whose name holds [query]. */
    @GET("places")
    suspend fun places(@Query("query") query: String, @Query("type") type: String): List<RideModel>

    /**
     * For the offers query, Repository joins the filterValues of each selected filter with commas,
     * so selected values A and B become types=A,B. It leaves out null or empty keys, because
     * QueryMap does not accept null values.
     */
    @GET("filters")
    suspend fun filters(): FilterResponse

    /** Offers from, to, start, end, types, fuelPolicies, categories: see stubserver.Search.offers. */
    @GET("offers")
    suspend fun offers(@QueryMap params: Map<String, String>): List<Offer>

    @GET("offers/{id}")
    suspend fun offer(@Path("id") id: Int): Offer

    @GET("legal")
    suspend fun legalItems(): List<TermItem>

    @GET("contacts")
    suspend fun contacts(): List<ContactModel>

    @GET("users/me/benefits")
    suspend fun benefit(): Benefit

    /**
     * Alerts are addressed by String ids, unlike the Int ids of trips, offers and bookings.
     */
    @GET("alerts")
    suspend fun alerts(): List<Alert>

    /** Body: fromId, fromName, toId, toName, notifyViaEmail, startDateMs, endDateMs. */
    @POST("alerts")
    suspend fun createAlert(@Body body: JsonObject): Alert

    /** Body: notifyViaEmail. */
    @PUT("alerts/{id}")
    suspend fun updateAlert(@Path("id") id: String, @Body body: JsonObject): Alert

    /**
     * Repository ignores the answer.
     */
    @DELETE("alerts/{id}")
    suspend fun deleteAlert(@Path("id") id: String): JsonObject

    /** The new trips; listing them reads them. */
    @GET("notifications")
    suspend fun notifications(): NotificationsResponse

    @POST("bookings/options")
    suspend fun bookingOptions(@Body body: BookingsRequest): OptionsModel

    /** The booking's summary with the [voucher] code taken off its total; an unknown code is refused. */
    @POST("bookings/summary")
    suspend fun bookingSummary(@Body body: BookingsRequest, @Query("voucher") voucher: String?): ContactInformationResponse

    /** Charges the card's payment method [methodId] with the booking's total. */
    @POST("bookings/payment")
    suspend fun bookingPayment(
        @Body body: BookingsRequest, @Query("paymentMethodId") methodId: String, @Query("voucher") voucher: String?
    ): CheckPaymentResponse

    /** Books: paid at the counter, or by card with the payment intent [paymentIntentId]. */
    @POST("bookings")
    suspend fun createBooking(
        @Body body: BookingsRequest, @Query("paymentType") paymentType: String, @Query("voucher") voucher: String?,
        @Query("paymentIntentId") paymentIntentId: String?
    ): BookingResponse

    /**
     * Body: text, which may be null, and positive.
     */
    @POST("bookings/{id}/feedback")
    suspend fun bookingFeedback(@Path("id") id: Int, @Body body: JsonObject): JsonObject
}
