/*
 * Robolectric tests of the sign-in host: signing in, password reset, registration with its code
 * check, and the force-login screen. Each test launches the app signed out against a freshly
 * started test backend, so the launcher ends on StartLoginActivity. open asserts that and returns
 * the host's navigation controller. Fields are filled through their TextInputLayouts, and taps are
 * followed by runner.idle. The tests then check field errors, toasts, destinations, the session
 * role and what the backend recorded.
 */
package com.tornevio.app

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.widget.CheckBox
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.tornevio.R
import com.tornevio.domain.type.UserRole
import com.tornevio.presentation.components.auth.LoginFragmentDirections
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
import org.robolectric.shadows.ShadowToast
import session.SessionManager

@RunWith(RobolectricTestRunner::class)
class AuthTest {

    private val runner = AppRunner().start()
    /**
     * Set by open, which every test calls first. field, type and click all depend on it.
     */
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

    /**
     * Reads the role through a new SessionManager on the application, apart from any instance the
     * app holds.
     */
    private fun role() = SessionManager(RuntimeEnvironment.getApplication()).roleFlow().value

    @Test
    fun goodCredentialsStartASessionAndOpenTheMainApp() {
        open()
        type(R.id.tilMail, "ada@example.com")
        type(R.id.tilPassword, "secret123")
        click(R.id.mbContinue)
        assertEquals(UserRole.AUTHORIZE, role())
        // A good sign-in starts MainActivity, which follow reaches by chasing started activities
        // until one stays.
        assertTrue(runner.follow(activity) is MainActivity)
    }

    @Test
    fun signInChecksTheFieldsAndTheServerRefusesAWrongPassword() {
        val navController = open()
        // An email with no domain and a short password both fail local checks, so no login request
        // may reach the backend.
        type(R.id.tilMail, "ada@")
        type(R.id.tilPassword, "short")
        click(R.id.mbContinue)
        assertEquals(activity.getString(R.string.Error_WrongEmail), field(R.id.tilMail).error)
        assertEquals(activity.getString(R.string.Error_IncorrectPassword), field(R.id.tilPassword).error)
        assertFalse(runner.server.requests().contains("POST /auth/login"))

        type(R.id.tilMail, "ada@example.com")
        // Typing a valid value clears the field's error at once, before any tap.
        assertNull(field(R.id.tilMail).error)
        type(R.id.tilPassword, "wrong-password")
        assertNull(field(R.id.tilPassword).error)
        click(R.id.mbContinue)
        // The wrong password does reach the backend. Its refusal leaves the role NONE and the
        // screen on login.
        assertTrue(runner.server.requests().contains("POST /auth/login"))
        assertEquals(UserRole.NONE, role())
        assertEquals(R.id.nav_login, navController.currentDestination!!.id)
    }

    @Test
    fun resetPasswordAcceptsAKnownEmailAndReturnsToLogin() {
        val navController = open()
        click(R.id.mbForgotPassword)
        assertEquals(R.id.nav_reset_password, navController.currentDestination!!.id)
        // A value without a full address is refused locally with the email error.
        type(R.id.tilMail, "nobody")
        click(R.id.mbSend)
        assertEquals(activity.getString(R.string.email_error), field(R.id.tilMail).error)

        type(R.id.tilMail, "ada@example.com")
        click(R.id.mbSend)
        // resetRequested asks the backend whether a reset arrived for this address. The screen
        // then shows its success title and a back-to-login button.
        assertTrue(runner.server.resetRequested("ada@example.com"))
        assertEquals(activity.getString(R.string.password_reset_success_title), activity.findViewById<TextView>(R.id.tvTitle)!!.text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mbBackLogin)!!.visibility)
        click(R.id.mbBackLogin)
        assertEquals(R.id.nav_login, navController.currentDestination!!.id)
    }

    /**
     * Surname and password are fixed, while name, email and the terms box vary per test. The
     * continue tap ends each fill.
     */
    private fun fillRegistration(name: String, email: String, agree: Boolean) {
        type(R.id.tilName, name)
        type(R.id.tilSurname, "Turing")
        type(R.id.tilMail, email)
        type(R.id.tilPassword, "enigma1912")
        activity.findViewById<CheckBox>(R.id.cbAgree)!!.isChecked = agree
        click(R.id.btnContinue)
    }

    @Test
    fun signUpVerifiesTheCodeAndTheNewUserCanSignIn() {
        val navController = open()
        val registerLink = activity.findViewById<TextView>(R.id.mtvDescription)!!
        (registerLink.text as Spanned).getSpans(0, registerLink.length(), ClickableSpan::class.java).single().onClick(registerLink)
        runner.idle()
        assertEquals(R.id.nav_registration, navController.currentDestination!!.id)
        fillRegistration("Alan", "alan@example.com", agree = true)
        // A successful registration lands on the code screen with a success toast.
        assertEquals(R.id.nav_verification, navController.currentDestination!!.id)
        assertEquals(activity.getString(R.string.Popup_Success), ShadowToast.getTextOfLatestToast())
        // Confirming returns to login. Afterwards the backend holds no pending code for the new
        // address, and that address can sign in with its password.
        click(R.id.btnConfirm)
        assertEquals(R.id.nav_login, navController.currentDestination!!.id)
        assertNull(runner.server.verificationCode("alan@example.com"))

        type(R.id.tilMail, "alan@example.com")
        type(R.id.tilPassword, "enigma1912")
        click(R.id.mbContinue)
        assertEquals(UserRole.AUTHORIZE, role())
    }

    @Test
    fun signUpChecksTheFieldsTheTermsAndTakenEmails() {
        val navController = open()
        navController.navigate(LoginFragmentDirections.toRegister())
        runner.idle()
        fillRegistration("", "alan@example.com", agree = true)
        // An empty name is refused locally with a toast, and no register request is sent.
        assertEquals(activity.getString(R.string.data_not_valid), ShadowToast.getTextOfLatestToast())
        assertFalse(runner.server.requests().contains("POST /auth/register"))

        // Both the attempt without the terms box and the one with an already taken email reach the
        // backend, two register requests in all. Still, no code is pending for the new address,
        // and the screen stays on registration.
        fillRegistration("Alan", "alan@example.com", agree = false)
        fillRegistration("Alan", "ada@example.com", agree = true)
        assertEquals(2, runner.server.requests().count { it == "POST /auth/register" })
        assertNull(runner.server.verificationCode("alan@example.com"))
        assertEquals(R.id.nav_registration, navController.currentDestination!!.id)
    }

    @Test
    fun aWrongCodeLeavesTheUserUnverifiedAndReturnsToLogin() {
        val navController = open()
        // The code screen is opened directly with a wrong code in its arguments. Afterwards a
        // different account's pending code on the backend must be unchanged.
        navController.navigate(R.id.nav_verification, bundleOf("code" to "000000"))
        runner.idle()
        click(R.id.btnConfirm)
        assertEquals(R.id.nav_login, navController.currentDestination!!.id)
        assertEquals("246810", runner.server.verificationCode("grace@example.com"))
    }

    @Test
    fun theForceLoginScreenGoesBack() {
        val navController = open()
        // The force-login screen is reached here only by direct navigation, and its back button
        // returns to login.
        navController.navigate(R.id.nav_force_login)
        runner.idle()
        click(R.id.btnBack)
        assertEquals(R.id.nav_login, navController.currentDestination!!.id)
    }
}
