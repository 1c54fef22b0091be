/*
 * Covers the booking steps between choosing an offer and the summary: dates and times against a
 * station's opening hours, the options screen's required picks and conditions, the drop-off
 * station and the info pages. Each test builds a BookingSteps on a fresh runner, moves it to the
 * step under test with toDates, toOptions or toSummary, then reads views or the server's bookings.
 * Weekday cases are built from steps.pickup with fixed offsets, +4 and +5, named saturday and
 * sunday, and their expected hours come from the seeded stations.
 */
package com.tornevio.app

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import androidx.fragment.app.FragmentActivity
import com.tornevio.R
import com.tornevio.presentation.components.select.location.SelectLocationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.ZoneId
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BookingTest {

    private val runner = AppRunner().start()

    @After
    fun tearDown() = runner.stop()

    @Test
    fun anOfferGoesThroughItsDatesAndTheStationsHours() {
        val steps = BookingSteps(runner)
        steps.toDates()
        assertEquals(R.id.nav_date_selection, steps.destination())
        // The default dates lead to the time step at the departure station, open 08:00 - 20:00;
        // picking 10:00 and Start moves the step to the drop-off station.
        steps.click(R.id.mbConfirmSelection)
        assertEquals(R.id.nav_select_location, steps.destination())
        assertEquals("Berlin Central Station", steps.text(R.id.mtvStartPoint))
        assertEquals("08:00 - 20:00", steps.text(R.id.tvHours))
        steps.tapItem(R.id.rvHours, "10:00")
        steps.click(R.id.mbStart)
        assertEquals("Munich Central Station", steps.text(R.id.mtvStartPoint))
    }

    @Test
    fun optionsAreConfirmedOnceFilledAndTheConditionsAccepted() {
        val steps = BookingSteps(runner)
        steps.toOptions()
        assertEquals(R.id.nav_options, steps.destination())
        val confirm = steps.view<View>(R.id.mbConfirm)
        // A header counts as required while its own mtvSelectionRequired child is visible.
        val required = { header: Int -> steps.view<View>(header).findViewById<View>(R.id.mtvSelectionRequired)!!.visibility == View.VISIBLE }
        // With only the conditions ticked, all three headers stay required and Confirm stays
        // disabled; one pick in each list clears them and enables it.
        steps.click(R.id.cbConfirmConditions)
        assertTrue(required(R.id.ohvDeductible) && required(R.id.ohvFuel) && required(R.id.ohvProducts))
        assertFalse(confirm.isEnabled)
        steps.tapItem(R.id.rvDeductible, "All-inclusive")
        steps.tapItem(R.id.rvFuel, "Full to full")
        steps.tapItem(R.id.rvExtras, "Final cleaning")
        assertFalse(required(R.id.ohvDeductible) || required(R.id.ohvFuel) || required(R.id.ohvProducts))
        assertTrue(confirm.isEnabled)
        // Unticking disables Confirm again, and a click on it then just turns the conditions text
        // red without leaving options.
        steps.click(R.id.cbConfirmConditions)
        assertFalse(confirm.isEnabled)
        steps.click(R.id.mbConfirm)
        assertEquals(Color.RED, steps.view<TextView>(R.id.cbConfirmConditions).currentTextColor)
        assertEquals(R.id.nav_options, steps.destination())
    }

    @Test
    fun aDropOffAfterTheStationClosesIsRefusedAsDateOver() {
        val steps = BookingSteps(runner)
        // Pickup and return on the same day, whose hours are 09:00 - 14:00; choosing 14:00 is
        // refused with the date-over dialog and Start is left disabled.
        val saturday = steps.pickup.plusDays(4)
        steps.toDates(saturday, saturday)
        steps.click(R.id.mbConfirmSelection)
        assertEquals("09:00 - 14:00", steps.text(R.id.tvHours))
        steps.tapItem(R.id.rvHours, "14:00")
        steps.click(R.id.mbStart)
        assertEquals("The car cannot be returned on this day. Please choose other dates.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text)
        assertFalse(steps.view<View>(R.id.mbStart).isEnabled)
    }

    @Test
    fun aPickUpMovedToAClosedDayLeavesNoHourToConfirm() {
        val steps = BookingSteps(runner)
        steps.toDates()
        steps.click(R.id.mbConfirmSelection)
        assertTrue(steps.view<View>(R.id.mbStart).isEnabled)
        // The time step is the nav host's primary navigation fragment; its view model is called
        // directly, so the date changes without going through the calendar.
        val timeStep = (steps.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host)!!
            .childFragmentManager.primaryNavigationFragment as SelectLocationFragment
        val sunday = steps.pickup.plusDays(5)
        // pickup + 5 at start of day in the system zone; with no open hour that day, Start becomes
        // disabled.
        timeStep.viewModel.changeDate(Date.from(sunday.atStartOfDay(ZoneId.systemDefault()).toInstant()))
        steps.idle()
        assertFalse(steps.view<View>(R.id.mbStart).isEnabled)
    }

    @Test
    fun aDropOffStationTappedOnTheTimeStepIsTheBookingsDropOff() {
        // The route and the "29 €" text choose the offer; toSummary taps the given drop-off
        // station on the time step.
        val steps = BookingSteps(runner, route = listOf(LatLng(52.366, 13.503), LatLng(50.038, 8.562)), offer = "29 €")
        steps.toSummary(dropOffStation = LatLng(48.14, 11.558))
        val address = steps.view<View>(R.id.dropOffInfoPanel).findViewById<TextView>(R.id.address)!!.text.toString()
        assertTrue(address, address.startsWith("Bayerstrasse 10"))
        steps.click(R.id.mbPayAtCounter)
        // The counter booking's destination id is 3, the station tapped on the time step.
        assertEquals(3, runner.server.bookings(steps.email).single().getAsJsonObject("destination").get("id").asInt)
    }

    @Test
    fun theInfoButtonsExplainTheDeductibleAndTheFuel() {
        val steps = BookingSteps(runner)
        steps.toOptions()
        // Each info icon sits inside its own header; idle() lets navigation finish before the
        // destination is read, and popBackStack returns to options for the second header.
        steps.view<View>(R.id.ohvDeductible).findViewById<View>(R.id.ivInfo)!!.performClick()
        steps.idle()
        assertEquals(R.id.nav_deductible_options_info, steps.destination())
        steps.item(R.id.rvDamageDescriptions, "All-inclusive")
        steps.navController.popBackStack()
        steps.idle()
        steps.view<View>(R.id.ohvFuel).findViewById<View>(R.id.ivInfo)!!.performClick()
        steps.idle()
        assertEquals(R.id.nav_fuel_options_info, steps.destination())
        steps.item(R.id.rvFuelOptionsList, "Less than at the pump")
    }
}
