package repositories

import com.google.gson.JsonObject
import com.tornevio.domain.model.NotificationTokenModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The backend's HTTP API. */
interface Api {
    @POST("notifications/token")
    suspend fun registerToken(@Body body: NotificationTokenModel): JsonObject

    @GET("notifications/unread-count")
    suspend fun unreadNotificationCount(): JsonObject
}
