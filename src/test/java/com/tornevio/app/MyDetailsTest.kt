/*
 * Tests My details, reached from the account list: read-only display, edit mode, the birth-date
 * limit, city search, validation and account deletion. details() opens the row and checks the
 * destination; the field and text extensions read a TextInputLayout and its edit text on the
 * current screen. btnSave first switches the form into editing and then saves, so the tests that
 * edit click it once before changing fields. Results are checked against both the screen and the
 * runner's server.
 */
package com.tornevio.app

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import com.tornevio.R
import com.tornevio.presentation.components.auth.StartLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class MyDetailsTest {

    private val runner = AppRunner().start()

    @After
    fun tearDown() = runner.stop()

    private fun details() = AccountSteps(runner).apply {
        row(R.string.my_details)
        assertEquals(R.id.nav_my_details, destination())
    }

    private fun AccountSteps.field(id: Int) = view<TextInputLayout>(id)

    private fun AccountSteps.text(id: Int) = field(id).editText!!.text.toString()

    @Test
    fun theProfileShowsReadOnlyThenEditPicksACityAndSaves() {
        val steps = details()
        assertEquals("Ada", steps.text(R.id.tilName))
        assertEquals("10.12.1990", steps.text(R.id.tilDob))
        assertEquals("1511 2345678", steps.text(R.id.tilPhone))
        assertEquals("Berlin", steps.text(R.id.tilCity))
        // The form starts read-only; the first btnSave click enables the fields.
        assertFalse(steps.field(R.id.tilSurname).isEnabled)

        steps.click(R.id.btnSave)
        assertTrue(steps.field(R.id.tilSurname).isEnabled)
        steps.field(R.id.tilSurname).editText!!.setText("King")
        steps.click(R.id.etDateOfBirth)
        // The picker is a child of the current screen fragment, and its CalendarConstraints come
        // from its arguments; tomorrow as UTC midnight millis, the form MaterialDatePicker uses
        // for days, must be refused.
        val host = (steps.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        val picker = host.childFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<MaterialDatePicker<Long>>().single()
        val constraints = picker.requireArguments().getParcelable<CalendarConstraints>("CALENDAR_CONSTRAINTS_KEY")!!
        val tomorrow = LocalDate.now().plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
        assertFalse(constraints.dateValidator.isValid(tomorrow))
        picker.dismiss()

        steps.click(R.id.etCity)
        assertEquals(R.id.nav_destination, steps.destination())
        steps.field(R.id.tilSearch).editText!!.setText("Mun")
        // 800 ms of idle lets the city search return rows before the first one is clicked.
        runner.idle(Duration.ofMillis(800))
        steps.view<RecyclerView>(R.id.rvRide).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        runner.idle()
        assertEquals(R.id.nav_my_details, steps.destination())
        assertEquals("Munich", steps.text(R.id.tilCity))
        // The surname typed before the city search survives the trip to the destination screen and
        // back.
        assertEquals("King", steps.text(R.id.tilSurname))

        // The second click saves and returns to the account screen with the new full name;
        // reopening shows the stored city.
        steps.click(R.id.btnSave)
        assertEquals(R.id.nav_account, steps.destination())
        assertEquals("Ada King", steps.view<TextView>(R.id.details_name).text)
        steps.row(R.string.my_details)
        assertEquals("Munich", steps.text(R.id.tilCity))
    }

    @Test
    fun saveShowsEveryInvalidFieldAtOnceAndSendsNothing() {
        val steps = details()
        steps.click(R.id.btnSave)
        // An empty name, a two-digit phone and a blank postal code are flagged together, so a
        // blank counts as empty; the untouched surname gets no error and no PUT /users/me is sent.
        steps.field(R.id.tilName).editText!!.setText("")
        steps.field(R.id.tilPhone).editText!!.setText("12")
        steps.field(R.id.tilPostalCode).editText!!.setText(" ")
        steps.click(R.id.btnSave)
        val required = steps.activity.getString(R.string.Error_FieldIsRequired)
        assertEquals(required, steps.field(R.id.tilName).error)
        assertEquals(steps.activity.getString(R.string.Error_PhoneIncorrect), steps.field(R.id.tilPhone).error)
        assertEquals(required, steps.field(R.id.tilPostalCode).error)
        assertNull(steps.field(R.id.tilSurname).error)
        assertFalse(runner.server.requests().contains("PUT /users/me"))
        assertEquals(R.id.nav_my_details, steps.destination())
    }

    @Test
    fun deleteAccountAsksThenDeletesTheUserAndEndsAtTheSignInHost() {
        val steps = details()
        // The negative button keeps the user and the screen; the positive one deletes the user on
        // the server and the app ends at StartLoginActivity.
        steps.click(R.id.mbDelete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonNegative)!!.performClick()
        runner.idle()
        assertEquals(R.id.nav_my_details, steps.destination())
        assertTrue(runner.server.hasUser("ada@example.com"))

        steps.click(R.id.mbDelete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonPositive)!!.performClick()
        runner.idle()
        assertFalse(runner.server.hasUser("ada@example.com"))
        assertTrue(runner.follow(steps.activity) is StartLoginActivity)
    }
}
