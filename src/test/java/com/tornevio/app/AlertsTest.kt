/*
 * Robolectric tests of route alerts: listing them, the details screen's email switch and delete,
 * adding one from Home, and refusing an incomplete one. Each test signs in and opens a tab through
 * AlertSteps against a freshly started test backend. It then checks destinations, the route texts
 * of the list and the requests the backend recorded.
 */
package com.tornevio.app

import android.widget.CompoundButton
import android.widget.TextView
import com.google.common.util.concurrent.MoreExecutors
import com.tornevio.R
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import org.koin.core.context.GlobalContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlertsTest {

    private val runner = AppRunner().start()

    @After
    fun tearDown() = runner.stop()

    @Test
    fun theAlertsTabListsTheUsersAlerts() {
        val steps = AlertSteps(runner, R.id.nav_alerts)
        assertEquals(R.id.nav_alerts, steps.destination())
        assertEquals(listOf("Berlin → Munich"), steps.texts(R.id.rvMyAlerts))
    }

    @Test
    fun theDetailsStoreTheEmailSwitchAndDeleteTheAlertOnceConfirmed() {
        val steps = AlertSteps(runner, R.id.nav_alerts)
        fun open(): CompoundButton {
            // open taps the single row and returns the details' email switch, so it can be called
            // again after going back to read the state anew.
            steps.rows(R.id.rvMyAlerts).single().itemView.performClick()
            steps.idle()
            return steps.activity.findViewById(R.id.swNotifyViaEmail)!!
        }
        val switch = open()
        assertEquals(R.id.nav_alert_details, steps.destination())
        assertTrue(switch.isChecked)
        switch.performClick()
        steps.idle()
        // Leaving the details and reopening them shows that the toggled switch survived the reopen
        // rather than just flipping on screen.
        steps.navController.popBackStack()
        steps.idle()
        assertFalse(open().isChecked)
        steps.click(R.id.deleteButton)
        steps.confirmDialog()
        assertEquals(R.id.nav_alerts, steps.destination())
        assertEquals(emptyList<String>(), steps.texts(R.id.rvMyAlerts))
        // requests holds method-and-path strings, and the delete must name the alert by its id.
        assertTrue(runner.server.requests().contains("DELETE /alerts/alert-1"))
    }

    @Test
    fun aDeleteThatTheServerAnswersAtOnceEndsOnTheAlertsListEveryTime() {
        val steps = AlertSteps(runner, R.id.nav_alerts)
        // The server answers within the confirming tap, before the confirmation has closed: the call runs on the spot.
        val calls = GlobalContext.get().get<OkHttpClient>().dispatcher()
        // The dispatcher's own pool is kept so it can be put back. The field is reached by
        // reflection so the executor can be swapped after the client is built.
        val pool = calls.executorService()
        val executor = Dispatcher::class.java.getDeclaredField("executorService").apply { isAccessible = true }
        // The first round deletes the alert the backend starts with. Later rounds first add a
        // Hamburg to Vienna alert, so that a single row exists to delete again.
        repeat(3) { round ->
            if (round > 0) {
                steps.click(R.id.action)
                steps.pickPlace(R.id.tilDeparture, "Hamburg")
                steps.pickPlace(R.id.tilDestination, "Vienna")
                steps.click(R.id.submitButton)
                steps.confirmDialog()
            }
            steps.rows(R.id.rvMyAlerts).single().itemView.performClick()
            steps.idle()
            steps.click(R.id.deleteButton)
            // The direct executor is in place only around the confirming tap. finally restores the
            // pool even if the tap throws, so later steps and idle run calls on real threads
            // again.
            executor.set(calls, MoreExecutors.newDirectExecutorService())
            try {
                steps.confirmDialog()
            } finally {
                executor.set(calls, pool)
            }
            // Every round must end on the alerts list, whichever comes first: the response or the
            // dialog closing.
            assertEquals(R.id.nav_alerts, steps.destination())
        }
    }

    @Test
    fun anAlertAddedFromHomeIsStoredAndTheAlertsListShowsIt() {
        val steps = AlertSteps(runner, R.id.nav_home)
        steps.click(R.id.ivAddAlert)
        assertEquals(R.id.nav_add_alert, steps.destination())
        steps.pickPlace(R.id.tilDeparture, "Hamburg")
        steps.pickPlace(R.id.tilDestination, "Vienna")
        steps.click(R.id.submitButton)
        steps.confirmDialog()
        // After submit and confirm, the alerts list shows both alerts. Popping then lands on Home,
        // so the list was pushed over it.
        assertEquals(R.id.nav_alerts, steps.destination())
        assertEquals(listOf("Berlin → Munich", "Hamburg → Vienna"), steps.texts(R.id.rvMyAlerts))
        steps.navController.popBackStack()
        assertEquals(R.id.nav_home, steps.destination())
    }

    @Test
    fun anAlertWithoutBothPlacesIsRefused() {
        val steps = AlertSteps(runner, R.id.nav_alerts)
        steps.click(R.id.action)
        steps.click(R.id.submitButton)
        // With neither place picked, a snackbar asks for both. With only the departure, the screen
        // stays put. In neither case does a POST reach the backend.
        assertEquals(steps.activity.getString(R.string.add_departure_and_destination),
            steps.activity.findViewById<TextView>(R.id.snackbar_text)!!.text.toString())
        steps.pickPlace(R.id.tilDeparture, "Hamburg")
        steps.click(R.id.submitButton)
        assertEquals(R.id.nav_add_alert, steps.destination())
        assertFalse(runner.server.requests().contains("POST /alerts"))
    }
}
