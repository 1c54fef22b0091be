/*
 * Drives the booking summary end to end under Robolectric and checks both the screen and what the
 * runner's server recorded. Each test starts from summary(), which walks a BookingSteps to the
 * summary and asserts that destination before anything else, so a wrong start fails there and not
 * at a later view lookup. The tests cover voucher pricing, editing details and options with a
 * return to the summary, counter payment with the feedback and rating dialogs, card payment, and
 * completing an incomplete profile. JUnit builds a new instance for every test, so each one gets
 * its own started runner, stopped again in tearDown.
 */
package com.tornevio.app

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.stripe.android.Stripe
import com.tornevio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BookingSummaryTest {

    /**
     * Started while the instance is built; because JUnit makes a fresh instance per test, server
     * and app state never carry over between tests.
     */
    private val runner = AppRunner().start()

    /**
     * Pairs with the start in the field initializer above.
     */
    @After
    fun tearDown() = runner.stop()

    /**
     * Fails at once if toSummary ended on another screen, for example the personal-info step of an
     * incomplete profile.
     */
    private fun summary() = BookingSteps(runner).apply {
        toSummary()
        assertEquals(R.id.nav_booking_summary, destination())
    }

    /**
     * Submitting is done with IME_ACTION_DONE on the edit text, not a button; idle() then lets the
     * resulting work settle before the caller reads the total or the colour.
     */
    private fun BookingSteps.voucher(code: String) {
        view<TextInputLayout>(R.id.vouchersInput).editText!!.apply {
            setText(code)
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        idle()
    }

    @Test
    fun theSummaryShowsTheServersBookingAndAKnownVoucherLowersTheTotal() {
        val steps = summary()
        assertEquals("Ada Lovelace", steps.text(R.id.driverName))
        assertEquals("Car", steps.text(R.id.carClass))
        assertEquals("71 €", steps.text(R.id.totalPrice))
        // An unknown code only turns the input text red and leaves the total at 71 €.
        steps.voucher("NOSUCHCODE")
        assertEquals(steps.activity.getColor(R.color.red), steps.view<TextInputLayout>(R.id.vouchersInput).editText!!.currentTextColor)
        assertEquals("71 €", steps.text(R.id.totalPrice))
        // A known code adds its title and takes 10 off: 71 € becomes 61 €.
        steps.voucher("welcome10")
        assertEquals("Welcome voucher", steps.text(R.id.voucherTitle))
        assertEquals("61 €", steps.text(R.id.totalPrice))
    }

    @Test
    fun editDetailsAndChangeComeBackWithTheNewValuesAndCancelLeaves() {
        val steps = summary()
        // Saving in My details returns to the summary, and the driver name shows the new surname.
        steps.click(R.id.details)
        assertEquals(R.id.nav_my_details, steps.destination())
        steps.view<TextInputLayout>(R.id.tilSurname).editText!!.setText("King")
        steps.click(R.id.btnSave)
        assertEquals(R.id.nav_booking_summary, steps.destination())
        assertEquals("Ada King", steps.text(R.id.driverName))
        // Leaving options needs a deductible pick, the conditions ticked and Confirm; choosing
        // Basic cover brings the total to 59 €.
        steps.click(R.id.change)
        assertEquals(R.id.nav_options, steps.destination())
        steps.tapItem(R.id.rvDeductible, "Basic cover")
        steps.click(R.id.cbConfirmConditions)
        steps.click(R.id.mbConfirm)
        assertEquals(R.id.nav_booking_summary, steps.destination())
        assertEquals("59 €", steps.text(R.id.totalPrice))
        steps.click(R.id.cancel_booking)
        assertEquals(R.id.nav_home, steps.destination())
    }

    @Test
    fun aBookingPaidAtTheCounterIsTheUsersTripAndTheirFeedbackReachesTheServer() {
        val steps = summary()
        // single() fails on zero or several bookings, so this also checks that one tap creates
        // exactly one counter booking with an UPCOMING trip.
        steps.click(R.id.mbPayAtCounter)
        val booking = runner.server.bookings(steps.email).single()
        assertEquals("COUNTER", booking.get("paymentType").asString)
        assertEquals("UPCOMING", runner.server.tripStatus(booking.get("id").asInt))
        // Confirming leads to the feedback prompt; a dislike opens a text field, and once text is
        // set the send button is enabled and the text is stored on the server.
        steps.clickInDialog(R.id.container_action_dialog_confirm)
        steps.clickInDialog(R.id.ivDislike)
        val send = steps.dialogView<View>(R.id.btnSend)
        steps.dialogView<TextInputLayout>(R.id.tilFeedback).editText!!.setText("More cars, please")
        assertTrue(send.isEnabled)
        steps.clickInDialog(R.id.btnSend)
        assertEquals(listOf("More cars, please"), runner.server.bookingFeedback(steps.email))
        assertEquals(R.id.nav_home, steps.destination())
    }

    @Test
    fun aLikeOffersRatingThenTheReturnTripOpensHomeTheOtherWayRound() {
        val steps = summary()
        steps.click(R.id.mbPayAtCounter)
        steps.clickInDialog(R.id.container_action_dialog_confirm)
        // A like is stored as "like" straight away, before the user rates or skips.
        steps.clickInDialog(R.id.ivLike)
        assertEquals(listOf("like"), runner.server.bookingFeedback(steps.email))
        // The rating link starts an ACTION_VIEW activity, read back through the application
        // shadow, whose data ends with the app id.
        steps.clickInDialog(R.id.tvRateApp)
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.endsWith("id=com.tornevio"))
        steps.clickInDialog(R.id.tvSkip)
        // The return trip opens home with the booked departure and destination swapped.
        steps.clickInDialog(R.id.tvReturnTrip)
        assertEquals(R.id.nav_home, steps.destination())
        assertEquals("Munich Central Station", steps.view<TextInputLayout>(R.id.tilDeparture).editText!!.text.toString())
        assertEquals("Berlin Central Station", steps.view<TextInputLayout>(R.id.tilDestination).editText!!.text.toString())
    }

    @Test
    fun aCardIsDeclinedUnlessTheStandInIsSetToPayAndOnePaymentIsOneBooking() {
        val steps = summary()
        // Fills the card sheet by finding each field through its content description on the latest
        // dialog, then waits 300 ms and idles the runner before the result is read.
        fun pay() {
            steps.click(R.id.mbBookAndPay)
            for ((field, text) in listOf("Card number" to "4242 4242 4242 4242", "MM/YY" to "12/39", "CVC" to "123")) {
                val found = ArrayList<View>()
                ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(found, field, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                (found.single() as EditText).setText(text)
            }
            steps.clickInDialog(R.id.buttonPay)
            Thread.sleep(300)
            steps.idle()
        }
        pay()
        // The first attempt is declined: the dialog shows the card error and the server holds no
        // booking.
        assertEquals("Your card was declined.", (ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message))!!.text)
        assertTrue(runner.server.bookings(steps.email).isEmpty())
        ShadowDialog.getLatestDialog().dismiss()
        steps.click(R.id.details)
        steps.click(R.id.btnSave)
        // Cards are approved only around the second payment; the finally block resets the static
        // flag even if pay() throws, so later tests start with cards declined.
        Stripe.approvesCards = true
        try {
            pay()
        } finally {
            Stripe.approvesCards = false
        }
        // One approved payment gives exactly one booking, typed STRIPE.
        assertEquals("STRIPE", runner.server.bookings(steps.email).single().get("paymentType").asString)
    }

    @Test
    fun anIncompleteProfileIsCompletedAsPersonalInfoBeforeTheSummary() {
        // This second account's profile is incomplete, so toSummary stops at My details; filling
        // address and postal code and saving carries on to the summary.
        val steps = BookingSteps(runner, "edsger@example.com", "secret789")
        steps.toSummary()
        assertEquals(R.id.nav_my_details, steps.destination())
        steps.view<TextInputLayout>(R.id.tilAddress).editText!!.setText("Karl-Marx-Allee 1")
        steps.view<TextInputLayout>(R.id.tilPostalCode).editText!!.setText("10178")
        steps.click(R.id.btnSave)
        assertEquals(R.id.nav_booking_summary, steps.destination())
        assertEquals("Edsger Dijkstra", steps.text(R.id.driverName))
    }
}
