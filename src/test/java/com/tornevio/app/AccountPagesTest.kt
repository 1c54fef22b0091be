/*
 * Robolectric tests of the pages opened from the account tab: terms, contact, benefits and the
 * quick guide. Each test signs in and opens the account tab through AccountSteps against a freshly
 * started test backend. It then taps a row and checks views, navigation destinations and the
 * intents the app starts. nextIntent takes the next queued started-activity intent off the shadow
 * application, so each call consumes one.
 */
package com.tornevio.app

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R
import com.tornevio.domain.model.CarShort
import com.tornevio.domain.model.DestinationLocationModel
import com.tornevio.domain.model.Note
import com.tornevio.domain.model.SpecialOpeningHours
import com.tornevio.domain.model.TripModel
import com.tornevio.domain.type.TripStatus
import com.tornevio.presentation.components.contact.us.ContactFragmentArgs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {

    /**
     * JUnit creates a new instance for every test, so each test gets its own started server, and
     * tearDown stops it.
     */
    private val runner = AppRunner().start()

    @After
    fun tearDown() = runner.stop()

    private fun nextIntent(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * The double bang fails the test when the row at that adapter position is not laid out.
     */
    private fun AccountSteps.item(list: Int, index: Int): View =
        view<RecyclerView>(list).findViewHolderForAdapterPosition(index)!!.itemView

    @Test
    fun termsListTheServerPagesAndOpenEach() {
        val steps = AccountSteps(runner).apply { row(R.string.terms_conditions) }
        assertEquals(R.id.nav_terms, steps.destination())
        // The terms list is expected to hold three pages from the backend, the third being the
        // imprint.
        assertEquals(3, steps.view<RecyclerView>(R.id.recycler).adapter!!.itemCount)
        val imprint = steps.item(R.id.recycler, 2) as TextView
        assertEquals("Imprint", imprint.text)
        imprint.performClick()
        // Tapping a page starts an intent whose data is that page's address, here the imprint's.
        assertEquals("https://www.carhire.example/imprint", nextIntent().dataString)
    }

    @Test
    fun contactShowsTheServerItemsAndDialsThePhone() {
        val steps = AccountSteps(runner).apply { row(R.string.contact_us) }
        assertEquals("Contact us", steps.view<Toolbar>(R.id.toolbar).title)
        // With no trip passed in, the station block is hidden and only the backend's contact items
        // are listed.
        assertEquals(View.GONE, steps.view<View>(R.id.clContactInfo).visibility)
        assertEquals(4, steps.view<RecyclerView>(R.id.rvContacts).adapter!!.itemCount)
        // The first contact item is a phone number, and tapping it must start a dial intent, not
        // place a call.
        steps.item(R.id.rvContacts, 0).performClick()
        val dial = nextIntent()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+49 30 1234567", dial.dataString)
    }

    @Test
    fun contactForATripShowsItsPickUpStationWithTodaysSpecialHours() {
        val steps = AccountSteps(runner)
        val today = LocalDate.now()
        // Regular hours are the same on all seven days. The one special entry runs from yesterday
        // to tomorrow on today's weekday, so today falls inside the special period.
        val station = DestinationLocationModel(
            7, "Berlin Hbf", null, null, street = "Europaplatz 1", postalCode = "10557", city = "Berlin",
            hours = List(7) { "08:00-20:00" },
            specialOpeningHours = listOf(
                SpecialOpeningHours(today.minusDays(1), today.plusDays(1), "10:00-14:00;15:00-16:00", today.dayOfWeek.name)
            ),
            phoneNumber = "+49 30 999"
        )
        // The station built above goes in as the trip's pick-up location, and the remaining
        // arguments only fill the constructor.
        val trip = TripModel(
            1, "CarHire", null, "Berlin - Hamburg", LocalDateTime.now(), null, station, LocalDateTime.now(),
            DestinationLocationModel(8, "Hamburg", null, null), CarShort(1, null, "Golf"), TripStatus.UPCOMING,
            null, null, null, Note(null, null), null, null, null, null
        )
        // The trip travels in a Bundle under the key trip and is passed through
        // ContactFragmentArgs, so the destination receives arguments in its generated layout.
        val args = android.os.Bundle().apply { putParcelable("trip", trip) }
        steps.navController.navigate(R.id.nav_contact, ContactFragmentArgs.fromBundle(args).toBundle())
        runner.idle()
        assertEquals(View.VISIBLE, steps.view<View>(R.id.clContactInfo).visibility)
        assertEquals("Europaplatz 1\n10557 Berlin", steps.view<TextView>(R.id.tvAddress).text)
        // The special hours hold two ranges split by a semicolon, and only the first, 10:00-14:00,
        // is expected. The regular 08:00-20:00 is not shown, because today lies in the special
        // period.
        assertEquals("10:00-14:00", steps.view<TextView>(R.id.tvOpeningTimes).text)
        // The station's own number is dialled here, not a contact-list item.
        steps.click(R.id.mtvNumber)
        assertEquals("tel:+49 30 999", nextIntent().dataString)
    }

    @Test
    fun benefitsGreetTheUserAndShareTheCode() {
        val steps = AccountSteps(runner).apply { row(R.string.my_benefits) }
        // The greeting opens with the user's first name followed by two line breaks.
        assertTrue(steps.view<TextView>(R.id.tvGreeting).text.startsWith("Hello Ada,\n\n"))
        val code = steps.view<TextView>(R.id.tvCode).text.toString()
        // Only the start of the code is fixed, so the code is read from the screen and then must
        // appear whole in the shared text.
        assertTrue(code.startsWith("ADALOVELACE"))
        steps.click(R.id.mbInvite)
        // The started intent wraps the share intent under EXTRA_INTENT, as a chooser intent does.
        val share = nextIntent().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code))
    }

    /**
     * Sends down at fromX, a move to the midpoint and up at toX, 10 ms apart at y 100. For
     * example, 100 to 700 moves through 400. Moving right goes back a page and moving left goes
     * forward.
     */
    private fun swipe(view: View, fromX: Float, toX: Float) {
        val start = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to (fromX + toX) / 2, MotionEvent.ACTION_UP to toX)
            .forEachIndexed { i, (action, x) -> view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10L, action, x, 100f, 0)) }
        runner.idle()
    }

    @Test
    fun theQuickGuideStepsForwardAndBackAndLeaves() {
        val steps = AccountSteps(runner).apply { row(R.string.quick_guide) }
        assertEquals(R.id.nav_onboarding, steps.destination())
        fun title() = steps.view<TextView>(R.id.mtvTitle).text.toString()
        assertEquals(steps.activity.getString(R.string.walkthrough1_title), title())
        // After Next, the title is expected to be the third walkthrough title, with the pick-up
        // title visible.
        steps.click(R.id.tvNext)
        assertEquals(steps.activity.getString(R.string.walkthrough3_title), title())
        assertEquals(View.VISIBLE, steps.view<View>(R.id.titlePickup).visibility)
        // One swipe right returns to the first title. Three swipes left then reach the fourth,
        // where Get started returns to the account tab.
        swipe(steps.view(R.id.clHelpCenter), 100f, 700f)
        assertEquals(steps.activity.getString(R.string.walkthrough1_title), title())
        repeat(3) { swipe(steps.view(R.id.clHelpCenter), 700f, 100f) }
        assertEquals(steps.activity.getString(R.string.walkthrough4_title), title())
        steps.click(R.id.mbGetStarted)
        assertEquals(R.id.nav_account, steps.destination())

        // The guide is opened a second time to check that Skip also returns to the account tab.
        steps.row(R.string.quick_guide)
        steps.click(R.id.tvSkip)
        assertEquals(R.id.nav_account, steps.destination())
    }
}
