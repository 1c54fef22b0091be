/*
 * Exercises the push path from an FCM broadcast to what the user sees. deliver feeds a raw intent
 * through Firebase's broadcast processor, runs the MessagesService it starts and waits for that
 * service to stop itself, so later checks see the notifications, log lines and server calls it
 * produced. pushAndTap builds on this: it signs in, pushes a message with a landing page, taps the
 * posted notification and rebuilds MainActivity from the intent that fires, returning the
 * destination that opens. Analytics events are observed only as log lines under Logger.TAG.
 */
package com.tornevio.app

import android.app.NotificationManager
import android.content.Intent
import androidx.navigation.findNavController
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.tornevio.R
import com.tornevio.data.push.MessagesService
import com.tornevio.presentation.main.MainActivity
import logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val runner = AppRunner().start()
    /**
     * Both are getters, so each use reads the current application and its notification manager
     * shadow instead of a value captured when the test instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @After
    fun tearDown() = runner.stop()

    /** Hands [event] to the app's push service as FCM's receiver does, and waits until the service has handled it. */
    private fun deliver(event: Intent) {
        // process returns a task; the loop polls it every 10 ms because the service start it
        // triggers is only recorded once routing is complete.
        val routed = FcmBroadcastProcessor(app).process(event.addFlags(Intent.FLAG_RECEIVER_FOREGROUND))
        while (!routed.isComplete) Thread.sleep(10)
        // Routing only records a service start on the shadow application; the test asserts it
        // targets MessagesService, then builds and starts that service itself with the same
        // intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(MessagesService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(MessagesService::class.java, started).create().startCommand(0, 1).get()
        // Handling may finish on another thread, so the loop polls until the service stops itself,
        // giving up after 5 seconds so a service that never stops cannot hang the test; the main
        // looper is then idled to run posted work.
        val deadline = System.currentTimeMillis() + 5000
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < deadline) Thread.sleep(10)
        runner.idle()
    }

    private fun message(vararg extras: Pair<String, String>) =
        Intent("com.google.android.c2dm.intent.RECEIVE").apply { extras.forEach { (key, value) -> putExtra(key, value) } }

    /**
     * True if any log line under the logger's tag reads exactly "analytics event: " followed by
     * the given name.
     */
    private fun logged(event: String) = ShadowLog.getLogsForTag(Logger.TAG).any { it.msg == "analytics event: $event" }

    /** Delivers a push with [body] and [landingPage], checks its notification, taps it and returns the screen it opens. */
    private fun pushAndTap(body: String, landingPage: String): Int {
        runner.signIn("ada@example.com", "secret123")
        // Sets gcm.n.e to 1 and adds a title and body, giving the push a notification payload; the
        // test that sends only a landing page expects nothing to be shown.
        deliver(message("gcm.n.e" to "1", "gcm.notification.title" to "Tornevio",
            "gcm.notification.body" to body, "landing_page" to landingPage))
        // single() fails unless exactly one notification was posted.
        val notification = notifications.single()
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.channelId)
        assertEquals(body, shadowOf(notification).contentText)

        // Sending the content intent only records an activity start; the activity is then built
        // from that intent, so its extras reach MainActivity as after a tap.
        notification.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        val activity = runner.follow(Robolectric.buildActivity(MainActivity::class.java, opened).setup().get())
        return activity.findNavController(R.id.nav_host).currentDestination!!.id
    }

    @Test
    fun aPushShowsItsNotificationWhichOpensTheLandingPageAndLogsTheOpen() {
        assertEquals(R.id.nav_alerts, pushAndTap("Your alert has a new offer", "my_alerts"))
        assertTrue(logged("push_notification_manual_generated"))
        assertTrue(logged("push_notification_manual_opened"))
    }

    @Test
    fun aNewTripsPushInGermanCountsAsNewTrips() {
        // A German body with the new_trips landing page is logged as a new-trip push, and the
        // manual-open event must not be logged as well.
        assertEquals(R.id.nav_notification, pushAndTap("Neue Fahrten sind jetzt verfügbar", "new_trips"))
        assertTrue(logged("push_notification_new_trip_generated"))
        assertTrue(logged("push_notification_new_trip_opened"))
        assertFalse(logged("push_notification_manual_opened"))
    }

    @Test
    fun aPushWithoutANotificationPayloadShowsNothing() {
        runner.signIn("ada@example.com", "secret123")
        deliver(message("landing_page" to "my_alerts"))
        assertTrue(notifications.isEmpty())
        assertFalse(logged("push_notification_manual_generated"))
    }

    @Test
    fun aNewTokenIsRegisteredWithTheServer() {
        runner.signIn("ada@example.com", "secret123")
        deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-token-1"))
        // After the NEW_TOKEN intent is handled, the fake server must hold its token extra for the
        // signed-in user.
        assertEquals("device-token-1", runner.server.notificationToken("ada@example.com"))
    }

    @Test
    fun theMainHostsUpdateCheckFailsOfflineAndTheHostGoesOn() {
        runner.signIn("ada@example.com", "secret123")
        val activity = runner.follow(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // The update check fails here and logs a line starting with "Error Updates:"; the host
        // must still reach its home destination.
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).any { it.msg.startsWith("Error Updates:") })
        assertEquals(R.id.nav_home, activity.findNavController(R.id.nav_host).currentDestination!!.id)
    }
}
