package repositories

import com.google.gson.JsonObject
import com.tornevio.domain.model.Benefit
import com.tornevio.domain.model.ConnectModel
import com.tornevio.domain.model.ConnectResponse
import com.tornevio.domain.model.ContactModel
import com.tornevio.domain.model.NotificationSettingsModel
import com.tornevio.domain.model.RegistrationModel
import com.tornevio.domain.model.TermItem
import com.tornevio.domain.model.UserModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

/** The backend's HTTP API. */
interface Api {
    @POST("auth/login")
    suspend fun login(@Body body: ConnectModel): ConnectResponse

    /** Answers with the verification code that the verification screen confirms. */
    @POST("auth/register")
    suspend fun register(@Body body: RegistrationModel): JsonObject

    @POST("auth/verify")
    suspend fun verify(@Body body: JsonObject): JsonObject

    @POST("auth/reset-password")
    suspend fun resetPassword(@Body body: JsonObject): JsonObject

    @GET("notifications/unread-count")
    suspend fun unreadNotificationCount(): JsonObject

    @GET("users/me")
    suspend fun profile(): UserModel

    @POST("users/me/password")
    suspend fun changePassword(@Body body: JsonObject): JsonObject

    @GET("users/me/notification-settings")
    suspend fun notificationSettings(): NotificationSettingsModel

    @PUT("users/me/notification-settings")
    suspend fun updateNotificationSettings(@Body body: NotificationSettingsModel): NotificationSettingsModel

    @GET("legal")
    suspend fun legalItems(): List<TermItem>

    @GET("contacts")
    suspend fun contacts(): List<ContactModel>

    @GET("users/me/benefits")
    suspend fun benefit(): Benefit
}
