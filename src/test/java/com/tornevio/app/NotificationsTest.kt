/*
 * Drives the notifications tab end to end through AlertSteps, with a fresh AppRunner for each
 * test. The tests check that the unread badge matches the seeded new-trip rows and that opening
 * the tab hides the badge. They also check that a row opens home with its route filled in, and
 * that an alert created from the tab returns to it. Each test builds its own AlertSteps on the
 * start destination it names, and tearDown stops the runner so the next test starts clean.
 */
package com.tornevio.app

import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.tornevio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    private val runner = AppRunner().start()

    @After
    fun tearDown() = runner.stop()

    /**
     * Switches tabs the way a user tap would, by setting the bottom navigation's selected item,
     * then idles so the navigation settles before the caller reads the screen.
     */
    private fun AlertSteps.tab(id: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = id
        idle()
    }

    /**
     * Reads the current text of the layout's inner edit text; the double-bang fails the test if
     * the layout or its edit text is missing.
     */
    private fun AlertSteps.field(id: Int) = activity.findViewById<TextInputLayout>(id)!!.editText!!.text.toString()

    @Test
    fun theNewTripsAreListedAndTheBadgeFollowsTheUnreadCount() {
        val steps = AlertSteps(runner, R.id.nav_home)
        // The badge is fetched before the tab is visited and shows one unread item; the same badge
        // object is checked again later and must be hidden once the tab has been shown.
        val badge = steps.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.getBadge(R.id.nav_notification)!!
        assertEquals(1, badge.number)
        steps.tab(R.id.nav_notification)
        assertEquals(listOf("Berlin → Munich", "Hamburg → Berlin"), steps.texts(R.id.rvNotifications))
        assertEquals("2 new trips", steps.rows(R.id.rvNotifications)[1].itemView.findViewById<TextView>(R.id.details)!!.text)
        assertFalse(badge.isVisible)
        steps.click(R.id.alertButton)
        assertEquals(R.id.nav_add_alert, steps.destination())
    }

    @Test
    fun aNotificationOpensHomeWithItsRouteSearched() {
        val steps = AlertSteps(runner, R.id.nav_notification)
        steps.rows(R.id.rvNotifications)[0].itemView.performClick()
        steps.idle()
        assertEquals(R.id.nav_home, steps.destination())
        assertEquals("Berlin", steps.field(R.id.tilDeparture))
        assertEquals("Munich", steps.field(R.id.tilDestination))
    }

    @Test
    fun anAlertAddedFromNotificationsGoesBackToThem() {
        val steps = AlertSteps(runner, R.id.nav_notification)
        steps.click(R.id.newTripView)
        assertEquals(R.id.nav_add_alert, steps.destination())
        steps.pickPlace(R.id.tilDeparture, "Hamburg")
        steps.pickPlace(R.id.tilDestination, "Copenhagen")
        steps.click(R.id.submitButton)
        steps.confirmDialog()
        assertEquals(R.id.nav_notification, steps.destination())
        // After the alert is saved the app is back on notifications, and popping from there lands
        // on home, so the add-alert screen is no longer on the back stack.
        steps.navController.popBackStack()
        assertEquals(R.id.nav_home, steps.destination())
        steps.tab(R.id.nav_alerts)
        assertTrue(steps.texts(R.id.rvMyAlerts).contains("Hamburg → Copenhagen"))
    }
}
