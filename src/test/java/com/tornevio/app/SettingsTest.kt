/*
 * Covers the settings screens reached from the account tab: language, notification switches and
 * password change, each driven through AccountSteps on a fresh AppRunner. settings() opens the
 * settings row and asserts that it arrived, so every test starts from the same destination.
 * Results are checked both in the UI and on the runner's fake server, which records request lines
 * and stores passwords and settings per user.
 */
package com.tornevio.app

import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.tornevio.R
import com.tornevio.core.locale.LocaleEnum
import com.tornevio.presentation.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import session.SessionManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val runner = AppRunner().start()

    @After
    fun tearDown() = runner.stop()

    /**
     * Taps the account row labelled with the settings string; the assertion fails at once if that
     * row leads anywhere else.
     */
    private fun settings() = AccountSteps(runner).apply {
        row(R.string.settings)
        assertEquals(R.id.nav_settings, destination())
    }

    @Test
    fun choosingGermanRebuildsTheMainHostInGerman() {
        val steps = settings()
        assertEquals("English", steps.view<TextView>(R.id.tvLanguage).text)
        steps.click(R.id.firstRow)
        assertEquals(R.id.nav_language, steps.destination())
        steps.click(R.id.rb_german)
        // The locale is read back through a new SessionManager on the application, which shows the
        // choice was stored rather than only held by the screen.
        assertEquals(LocaleEnum.DE, SessionManager(RuntimeEnvironment.getApplication()).locale())

        // Drains every activity start the shadow application recorded; the language change must
        // have started exactly one, and it must be a MainActivity.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        assertEquals(listOf(MainActivity::class.java.name), started.map { it.component!!.className })
        // The recorded intent is built into a new MainActivity and followed; its German toolbar
        // title, checked German option and German menu label show that the new host reads the
        // stored locale.
        val rebuilt = runner.follow(Robolectric.buildActivity(MainActivity::class.java, started.single()).setup().get())
        runner.idle()
        assertEquals("Sprache", rebuilt.findViewById<Toolbar>(R.id.toolbar)!!.title)
        assertTrue(rebuilt.findViewById<android.widget.RadioButton>(R.id.rb_german)!!.isChecked)
        assertEquals("Konto", rebuilt.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.menu.findItem(R.id.nav_account).title)
    }

    @Test
    fun theNotificationSwitchesShowAndStoreTheServerSettings() {
        val steps = settings()
        steps.click(R.id.secondRow)
        assertTrue(steps.view<CompoundButton>(R.id.switchRouteAlerts).isChecked)
        val news = steps.view<CompoundButton>(R.id.switchNews)
        assertFalse(news.isChecked)
        // The click happens while the switch reports itself pressed, as it would under a touch.
        news.isPressed = true
        steps.click(R.id.switchNews)
        assertTrue(runner.server.requests().contains("PUT /users/me/notification-settings"))

        // Leaving and reopening the screen after 500 ms of idle time shows the switch states are
        // reloaded after the PUT, not kept in the old view.
        steps.navController.popBackStack()
        runner.idle(Duration.ofMillis(500))
        steps.click(R.id.secondRow)
        assertTrue(steps.view<CompoundButton>(R.id.switchNews).isChecked)
        assertTrue(steps.view<CompoundButton>(R.id.switchRouteAlerts).isChecked)
    }

    @Test
    fun changePasswordRefusesEmptyMismatchedAndWrongPasswordsThenStoresTheNewOne() {
        val steps = settings()
        steps.click(R.id.thirdRow)
        fun field(id: Int) = steps.view<TextInputLayout>(id)
        // Fills all three fields, submits, then idles 500 ms so the request and its result reach
        // the screen.
        fun submit(current: String, new: String, repeat: String) {
            field(R.id.tilCurrentPassword).editText!!.setText(current)
            field(R.id.tilNewPassword).editText!!.setText(new)
            field(R.id.tilRepeatPassword).editText!!.setText(repeat)
            steps.click(R.id.btnSubmit)
            runner.idle(Duration.ofMillis(500))
        }
        // An empty current password and differing new passwords each get a field error, and no
        // request is sent.
        submit("", "brandnew1", "brandnew2")
        assertEquals(steps.activity.getString(R.string.password_error), field(R.id.tilCurrentPassword).error)
        assertEquals(steps.activity.getString(R.string.app_password_error_match), field(R.id.tilRepeatPassword).error)
        assertFalse(runner.server.requests().contains("POST /users/me/password"))

        // With matching new passwords the request goes out, but a wrong current password leaves
        // the stored password and the destination unchanged.
        submit("wrong-one", "brandnew1", "brandnew1")
        assertNull(field(R.id.tilRepeatPassword).error)
        assertTrue(runner.server.requests().contains("POST /users/me/password"))
        assertEquals("secret123", runner.server.password("ada@example.com"))
        assertEquals(R.id.nav_change_password, steps.destination())

        // The right current password changes the stored password, shows the success snackbar and
        // returns to settings.
        submit("secret123", "brandnew1", "brandnew1")
        assertEquals("brandnew1", runner.server.password("ada@example.com"))
        assertEquals(steps.activity.getString(R.string.password_changed_successfully),
            steps.view<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertEquals(R.id.nav_settings, steps.destination())
    }
}
