/*
 * Receives Firebase push messages and token refreshes for the app. An incoming notification
 * payload becomes a high-priority system notification. Tapping it opens MainActivity at a
 * destination chosen from the message's landing_page value, with a "manual" flag that tells
 * whether the body matched the automatic new-trips wording. New tokens are sent to the repository
 * on a coroutine tied to the service's lifetime, which onDestroy cancels.
 */
package com.tornevio.data.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.media.RingtoneManager
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavDeepLinkBuilder
import analytics.Analytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.tornevio.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import org.koin.android.ext.android.inject
import com.tornevio.presentation.main.MainActivity
import repositories.Repository

class MessagesService : FirebaseMessagingService(), CoroutineScope {

    /**
     * Lazy so the string resource is only read once the service has a usable context.
     */
    private val channelId by lazy { getString(R.string.default_notification_channel_id) }

    private val repository: Repository by inject()

    /**
     * SupervisorJob keeps one failed child from cancelling the other launched coroutines.
     */
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private fun showNotification(title: String?, body: String?, landingPage: String?) {
        val isManual: Boolean
        // Only bodies containing either wording count as automatic; a null body or any other body
        // is logged and flagged as manual.
        if (body != null && (body.contains("New Trips are now available") || body.contains("Neue Fahrten sind jetzt verfügbar"))) {
            Analytics.instance.logEvent(this, "push_notification_new_trip_generated")
            isManual = false
        } else {
            Analytics.instance.logEvent(this, "push_notification_manual_generated")
            isManual = true
        }

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setContentText(body)
            .setContentTitle(title)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(createPendingIntent(isManual, landingPage))
            .setOnlyAlertOnce(false)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        val notification = builder.build()
        val notificationManager = ContextCompat.getSystemService(this, NotificationManager::class.java)
        notificationManager?.let {
            // The channel is created on every notification; re-creating a channel with an existing
            // id does not make a duplicate.
            it.createNotificationChannel(NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH))
            // A fixed id means each new push replaces the one still shown.
            it.notify(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Builds a task stack to the mapped destination in the repository's nav graph; an unknown or
     * empty landing page, e.g. "", resolves to nav_home.
     */
    private fun createPendingIntent(isManual: Boolean, landingPage: String?): PendingIntent =
        NavDeepLinkBuilder(this)
            .setComponentName(MainActivity::class.java)
            .setGraph(repository.navigationConfig().navGraphId)
            .setDestination(
                when (landingPage) {
                    "new_trips" -> R.id.nav_notification
                    "my_trips" -> R.id.nav_trips
                    "my_alerts" -> R.id.nav_alerts
                    "add_alert" -> R.id.nav_add_alert
                    "benefits" -> R.id.nav_benefits
                    "guide" -> R.id.nav_onboarding
                    else -> R.id.nav_home
                }
            )
            .setArguments(Bundle().apply { putBoolean("manual", isManual) })
            .createTaskStackBuilder()
            // The main host reads "manual" from its intent to log the push's opened event.
            .apply { editIntentAt(0)?.putExtra("manual", isManual) }
            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)!!

    override fun onDestroy() {
        super.onDestroy()
        coroutineContext.cancel()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Data-only messages carry no notification payload and are ignored.
        remoteMessage.notification?.let {
            showNotification(it.title, it.body, remoteMessage.data["landing_page"] ?: "")
        }
    }

    override fun onNewToken(token: String) {
        // runCatching discards registration failures so they never reach the scope.
        launch { runCatching { repository.registerToken(token) } }
    }

    companion object {
        private const val NOTIFICATION_ID = 0
    }
}
