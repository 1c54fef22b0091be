/*
 * Robolectric tests of the account tab itself: the shown user and initials, rows that open a
 * browser or another destination, and the log-out confirmation. Each test signs in and opens the
 * tab through AccountSteps against a freshly started test backend.
 */
package com.tornevio.app

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.tornevio.R
import com.tornevio.domain.type.Links
import com.tornevio.domain.type.UserRole
import com.tornevio.presentation.components.auth.StartLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import session.SessionManager

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private val runner = AppRunner().start()

    @After
    fun tearDown() = runner.stop()

    @Test
    fun theAccountTabShowsTheUserAndOpensTheHelpPages() {
        val steps = AccountSteps(runner)
        assertEquals(R.id.nav_account, steps.destination())
        assertEquals("Ada Lovelace", steps.view<TextView>(R.id.details_name).text)
        assertEquals("AL", steps.view<TextView>(R.id.details_initials).text)
        steps.row(R.string.faq)
        // The help row does not navigate. It starts a view intent carrying the English help link
        // constant.
        val browser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Links.HELP.en, browser.dataString)
        steps.row(R.string.manage_my_alerts)
        assertEquals(R.id.nav_alerts, steps.destination())
    }

    @Test
    fun logOutAsksFirstThenEndsTheSessionAtTheSignInHost() {
        val steps = AccountSteps(runner)
        steps.row(R.string.log_out)
        // The close button only dismisses the confirmation: the role read through a new
        // SessionManager stays authorized, and the account tab stays current.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.container_action_dialog_close)!!.performClick()
        runner.idle()
        assertEquals(UserRole.AUTHORIZE, SessionManager(RuntimeEnvironment.getApplication()).roleFlow().value)
        assertEquals(R.id.nav_account, steps.destination())

        steps.row(R.string.log_out)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(steps.activity.getString(R.string.logout_alert_subtitle),
            dialog.findViewById<TextView>(R.id.text_view_action_dialog_subtitle)!!.text)
        dialog.findViewById<View>(R.id.container_action_dialog_confirm)!!.performClick()
        // Confirming ends the session and starts the sign-in host. follow chases started
        // activities until one stays and returns it.
        assertTrue(runner.follow(steps.activity) is StartLoginActivity)
    }
}
