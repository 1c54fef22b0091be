/*
 * Walks the trips tab of a signed-in user through seeded data: the trip list, a trip's detail and
 * each extra screen reached from it, then cancellation with feedback, documentation completed
 * through a returning deep link, and the empty state. openTrips signs in, launches the app and
 * selects the trips tab. Each helper reads or taps views in the resulting activity, and the ones
 * that act idle the runner afterwards so navigation and server calls finish before the next
 * assertion. Effects are checked on the runner's fake server, and outgoing intents through the
 * shadow application's recorded activity starts.
 */
package com.tornevio.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tornevio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TripsTest {

    private val runner = AppRunner().start()
    /**
     * Assigned by openTrips; a helper used before it throws because the property is still
     * uninitialised.
     */
    private lateinit var activity: Activity
    /**
     * Looked up on each access, so it follows whatever activity openTrips assigned.
     */
    private val navController: NavController get() = activity.findNavController(R.id.nav_host)

    @After
    fun tearDown() = runner.stop()

    /**
     * Defaults to the seeded user who has trips; the empty-state test passes another user.
     */
    private fun openTrips(email: String = "ada@example.com", password: String = "secret123") {
        runner.signIn(email, password)
        activity = runner.launch()
        runner.idle()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.nav_trips
        runner.idle()
    }

    private fun destination() = navController.currentDestination!!.id

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    private fun click(id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        runner.idle()
    }

    private fun back() {
        // Goes through the activity's back handling, so navigation pops one screen as a back press
        // would.
        activity.onBackPressed()
        runner.idle()
    }

    /** The texts of the rows of list [listId], each read from its view [textId]. */
    private fun rows(listId: Int, textId: Int = R.id.title): List<String> {
        // Each row is scrolled into view and laid out before it is read, because the recycler only
        // keeps view holders for rows on screen; for an off-screen row
        // findViewHolderForAdapterPosition returns null and the double-bang fails.
        val list = activity.findViewById<RecyclerView>(listId)!!
        return (0 until list.adapter!!.itemCount).map { position ->
            list.scrollToPosition(position)
            // Duration.ZERO runs only work that is already due, which is enough for the layout
            // pass after scrolling.
            runner.idle(Duration.ZERO)
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(textId)!!.text.toString()
        }
    }

    /** Taps the row of list [listId] whose view [textId] shows [text]. */
    private fun tapRow(listId: Int, text: String, textId: Int = R.id.title) {
        // If no row shows the text, indexOf returns -1 and the view-holder lookup below fails the
        // test.
        val position = rows(listId, textId).indexOf(text)
        val list = activity.findViewById<RecyclerView>(listId)!!
        list.scrollToPosition(position)
        runner.idle(Duration.ZERO)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        runner.idle()
    }

    /**
     * Opens the extra screen whose row in the trip detail's list shows the translated title.
     */
    private fun openExtra(title: Int) = tapRow(R.id.recyclerView, activity.getString(title))

    private fun confirmDialog() {
        // Confirms the most recently shown dialog through its confirm container and idles so the
        // confirmed action completes.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.container_action_dialog_confirm)!!.performClick()
        runner.idle()
    }

    /**
     * Removes and returns the next recorded activity start, so each check sees the intent from the
     * click just before it.
     */
    private fun startedIntent(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun aSeededTripShowsItsDataOnEveryScreen() {
        openTrips()
        assertEquals(listOf("Rentaro", "Autovia"), rows(R.id.rvTrips, R.id.tvBrand))
        tapRow(R.id.rvTrips, "Rentaro", R.id.tvBrand)
        assertEquals(R.id.nav_trip_detail, destination())
        assertEquals("Berlin", text(R.id.pickUp))
        assertEquals("Munich", text(R.id.dropOff))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.infoCanceled)!!.visibility)

        openExtra(R.string.my_account_trip_payment)
        assertEquals("€ 1.00", text(R.id.firstSummaryValueTv))
        assertEquals("€ 22.00", text(R.id.secondSummaryValueTv))
        click(R.id.sendCopyInvoice)
        // The server records each invoice copy as the trip id followed by the address; 101 is the
        // seeded trip opened above.
        assertEquals(listOf("101 ada@example.com"), runner.server.invoiceCopies())
        assertEquals(activity.getString(R.string.my_trips_invoice_confirmation),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_view_action_dialog_title)!!.text)
        confirmDialog()
        back()
        openExtra(R.string.my_account_trip_details_voucher)
        assertEquals(listOf("Rental, one way", "Child seat"), rows(R.id.rvVoucherInfo))
        back()
        openExtra(R.string.my_account_trip_deductible)
        assertEquals("Your deductible is € 1,000", text(R.id.subtitleTextView))
        assertEquals("€ 500", text(R.id.theftProtectionDataEntry))
        back()
        openExtra(R.string.my_account_trip_fuel_extras)
        assertEquals("Fuel for the route ", text(R.id.mtvTankCostRouteLabel))
        assertEquals("€ 45.00", text(R.id.mtvTankCostRouteValue))
        assertEquals(listOf("Child seat"), rows(R.id.fuelInfoProductsRv))
        back()
        openExtra(R.string.my_account_trip_vehicle_info)
        assertEquals("Compact", text(R.id.mtvCarName))
        assertEquals("Minimum age: 21 years", text(R.id.mtvMinAge))
        assertEquals("Available 24.05.2031 08:00 – 26.05.2031 18:00", text(R.id.mtvAvailable))
        click(R.id.mtvContactName)
        // Tapping the contact name starts an intent whose tel: URI carries the phone number
        // exactly as shown.
        assertEquals(Uri.parse("tel:+49 30 5550100"), startedIntent().data)
        back()
        openExtra(R.string.my_account_trip_details_locations)
        assertEquals("585 km · 5 h 40 min", text(R.id.roadDescription))
        assertEquals("Europaplatz 1\n10557 Berlin", activity.findViewById<View>(R.id.pickup)!!.findViewById<TextView>(R.id.address)!!.text)
        click(R.id.mbStart)
        // The route button opens a directions URL built from the pick-up and drop-off coordinates,
        // with driving as the travel mode.
        assertEquals(Uri.parse("https://www.google.com/maps/dir/?api=1&origin=52.525,13.369&destination=48.14,11.558&travelmode=driving"), startedIntent().data)
        back()
        openExtra(R.string.my_account_trip_contact)
        assertEquals("Europaplatz 1\n10557 Berlin", text(R.id.tvAddress))
        back()
        openExtra(R.string.my_account_trip_terms)
        assertEquals(R.id.nav_terms, destination())
        back()
        openExtra(R.string.my_account_trip_during_the_rental)
        assertEquals(R.id.nav_trip_during_rental, destination())
        back()
        // The first back leaves the last extra and the second leaves the trip detail for the list.
        back()

        tapRow(R.id.rvTrips, "Autovia", R.id.tvBrand)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.infoCanceled)!!.visibility)
        // The cancelled trip shows its cancelled marker, and its extras list has no cancellation
        // entry.
        assertFalse(rows(R.id.recyclerView).contains(activity.getString(R.string.my_account_trip_cancellation)))
    }

    @Test
    fun contactForASeededTripShowsItsPickUpStationsHoursForToday() {
        openTrips()
        tapRow(R.id.rvTrips, "Rentaro", R.id.tvBrand)
        openExtra(R.string.my_account_trip_contact)
        val hours = mapOf(DayOfWeek.SATURDAY to "09:00-14:00", DayOfWeek.SUNDAY to "Closed")
        // The expected hours follow the current weekday: Saturday and Sunday have their own
        // entries and every other day falls back to 08:00-20:00, so the test passes on any day.
        assertEquals(hours[LocalDate.now().dayOfWeek] ?: "08:00-20:00", text(R.id.tvOpeningTimes))
    }

    @Test
    fun theFuelInfoOfATripBookedWithTankIncludedShowsTheWholeLabel() {
        // Booking with the tank-included fuel option and paying at the counter adds a new trip,
        // whose fuel screen must then show the tank-included label.
        BookingSteps(runner).apply { toSummary("Tank included") }.click(R.id.mbPayAtCounter)
        openTrips()
        tapRow(R.id.rvTrips, "Tornevio", R.id.tvBrand)
        openExtra(R.string.my_account_trip_fuel_extras)
        assertEquals("Less than at the pump ", text(R.id.mtvTankCostRouteLabel))
    }

    @Test
    fun aCancelledTripTakesFeedbackAndTheListShowsItCancelled() {
        openTrips()
        tapRow(R.id.rvTrips, "Rentaro", R.id.tvBrand)
        openExtra(R.string.my_account_trip_cancellation)
        assertEquals(activity.getString(R.string.cancellation_description_free), text(R.id.description))
        // Trip 101 is only marked CANCELED on the server after the confirm dialog is accepted, and
        // the app then moves to feedback.
        click(R.id.cta)
        confirmDialog()
        assertEquals("CANCELED", runner.server.tripStatus(101))
        assertEquals(R.id.nav_trip_feedback, destination())

        // Submitting while the feedback field is empty sends nothing; once text is entered, the
        // same button posts it and returns to the list.
        click(R.id.action)
        assertFalse(runner.server.requests().contains("POST /trips/101/feedback"))
        activity.findViewById<EditText>(R.id.confirm)!!.setText("Plans changed")
        runner.idle()
        click(R.id.action)
        assertEquals(listOf("Plans changed"), runner.server.tripFeedback(101))
        assertEquals(R.id.nav_trips, destination())
        // The first row's status shows the display label "Cancelled", while the server keeps the
        // CANCELED type.
        assertEquals("Cancelled", rows(R.id.rvTrips, R.id.tvStatus).first())
    }

    @Test
    fun documentationIsMarkedDoneThroughTheReturningLink() {
        openTrips()
        tapRow(R.id.rvTrips, "Rentaro", R.id.tvBrand)
        click(R.id.tripDocumentationView)
        assertEquals(R.id.nav_trip_documentation, destination())
        tapRow(R.id.myRidesDocumentationListRecyclerView, activity.getString(R.string.documentation_pickup))
        val store = startedIntent()
        // Tapping the pick-up documentation row opens a store page for another app's package,
        // named in the URL's id parameter.
        assertTrue(store.data.toString().endsWith("details?id=com.eindesein.vis"))

        // The deep link goes to the running activity through onNewIntent, as when the user returns
        // from the other app; success=true must make the app report document 0 as done.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(
            activity, Intent(Intent.ACTION_VIEW, Uri.parse("tornevio://documentation?success=true")))
        runner.idle()
        assertTrue(runner.server.requests().contains("POST /trips/101/documentation/0/done"))
        // The first row now reads done, and the second still offers start.
        assertEquals(listOf(activity.getString(R.string.documentation_done), activity.getString(R.string.documentation_start)),
            rows(R.id.myRidesDocumentationListRecyclerView, R.id.value))
    }

    @Test
    fun aUserWithoutTripsSeesTheEmptyViewThatGoesHome() {
        openTrips("hedy@example.com", "secret789")
        // For a user with no trips the list is gone, and the empty view's button leads home.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvTrips)!!.visibility)
        click(R.id.button)
        assertEquals(R.id.nav_home, destination())
    }
}
