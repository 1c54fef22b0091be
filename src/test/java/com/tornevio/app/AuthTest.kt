package com.tornevio.app

import android.app.Activity
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.tornevio.R
import com.tornevio.domain.type.UserRole
import com.tornevio.presentation.components.auth.StartLoginActivity
import com.tornevio.presentation.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import session.SessionManager

@RunWith(RobolectricTestRunner::class)
class AuthTest {

    private val runner = AppRunner().start()
    private lateinit var activity: Activity

    @After
    fun tearDown() = runner.stop()

    private fun open(): NavController {
        activity = runner.launch()
        assertTrue(activity is StartLoginActivity)
        return activity.findNavController(R.id.nav_host_fragment)
    }

    private fun field(id: Int) = activity.findViewById<TextInputLayout>(id)!!

    private fun type(id: Int, text: String) = field(id).editText!!.setText(text)

    private fun click(id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        runner.idle()
    }

    private fun role() = SessionManager(RuntimeEnvironment.getApplication()).roleFlow().value

    @Test
    fun goodCredentialsStartASessionAndOpenTheMainApp() {
        open()
        type(R.id.tilMail, "ada@example.com")
        type(R.id.tilPassword, "secret123")
        click(R.id.mbContinue)
        assertEquals(UserRole.AUTHORIZE, role())
        assertTrue(runner.follow(activity) is MainActivity)
    }

    @Test
    fun signInChecksTheFieldsAndTheServerRefusesAWrongPassword() {
        val navController = open()
        type(R.id.tilMail, "ada@")
        type(R.id.tilPassword, "short")
        click(R.id.mbContinue)
        assertEquals(activity.getString(R.string.Error_WrongEmail), field(R.id.tilMail).error)
        assertEquals(activity.getString(R.string.Error_IncorrectPassword), field(R.id.tilPassword).error)
        assertFalse(runner.server.requests().contains("POST /auth/login"))

        type(R.id.tilMail, "ada@example.com")
        assertNull(field(R.id.tilMail).error)
        type(R.id.tilPassword, "wrong-password")
        assertNull(field(R.id.tilPassword).error)
        click(R.id.mbContinue)
        assertTrue(runner.server.requests().contains("POST /auth/login"))
        assertEquals(UserRole.NONE, role())
        assertEquals(R.id.nav_login, navController.currentDestination!!.id)
    }

    @Test
    fun resetPasswordAcceptsAKnownEmailAndReturnsToLogin() {
        val navController = open()
        click(R.id.mbForgotPassword)
        assertEquals(R.id.nav_reset_password, navController.currentDestination!!.id)
        type(R.id.tilMail, "nobody")
        click(R.id.mbSend)
        assertEquals(activity.getString(R.string.email_error), field(R.id.tilMail).error)

        type(R.id.tilMail, "ada@example.com")
        click(R.id.mbSend)
        assertTrue(runner.server.resetRequested("ada@example.com"))
        assertEquals(activity.getString(R.string.password_reset_success_title), activity.findViewById<android.widget.TextView>(R.id.tvTitle)!!.text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mbBackLogin)!!.visibility)
        click(R.id.mbBackLogin)
        assertEquals(R.id.nav_login, navController.currentDestination!!.id)
    }

    @Test
    fun theForceLoginScreenGoesBack() {
        val navController = open()
        navController.navigate(R.id.nav_force_login)
        runner.idle()
        click(R.id.btnBack)
        assertEquals(R.id.nav_login, navController.currentDestination!!.id)
    }
}
