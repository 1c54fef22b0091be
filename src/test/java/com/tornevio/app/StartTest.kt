/*
 * Checks where the app lands from its launcher depending on the session. Signed out, it opens
 * StartLoginActivity with the auth graph after the update check fails. Signed in, it opens
 * MainActivity with the authorised graph, a five-item menu and an unread badge whose count comes
 * from the server. One test recreates the splash before it routes, and another feeds keyboard
 * insets to the main host's content view.
 */
package com.tornevio.app

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tornevio.R
import com.tornevio.presentation.components.auth.StartLoginActivity
import com.tornevio.presentation.components.splash.StartActivity
import com.tornevio.presentation.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import logging.Logger
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val runner = AppRunner().start()

    @After
    fun tearDown() = runner.stop()

    @Test
    fun nobodySignedInOpensTheSignInHostAfterTheUpdateCheckFailsOffline() {
        val activity = runner.launch()
        assertTrue(activity is StartLoginActivity)
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).any { it.msg.startsWith("Error Updates:") })
        assertEquals(R.id.graph_auth, activity.findNavController(R.id.nav_host_fragment).graph.id)
    }

    @Test
    fun aSplashRecreatedBeforeItsRoutingStillRoutes() {
        val splash = Robolectric.buildActivity(StartActivity::class.java).setup()
        // Recreating the splash right after setup checks that routing survives the rebuild; follow
        // returns the activity the splash ends up starting.
        splash.recreate()
        assertTrue(runner.follow(splash.get()) is StartLoginActivity)
    }

    @Test
    fun anAuthorisedSessionOpensTheMainHostWithItsMenuAndBadge() {
        runner.signIn("ada@example.com", "secret123")
        val activity = runner.launch()
        runner.idle()
        assertTrue(activity is MainActivity)
        assertEquals(R.id.graph_authorize, activity.findNavController(R.id.nav_host).graph.id)
        val bottomNavigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        assertEquals(5, bottomNavigation.menu.size())
        val badge = bottomNavigation.getBadge(R.id.nav_notification)!!
        // The count of 1 is what the server's unread-count request returned; that request is
        // asserted below.
        assertEquals(1, badge.number)
        assertTrue(badge.isVisible)
        assertTrue(runner.server.requests().contains("GET /notifications/unread-count"))
    }

    @Test
    fun theMainHostMakesRoomForTheKeyboard() {
        runner.signIn("ada@example.com", "secret123")
        val content = runner.launch().findViewById<View>(android.R.id.content)!!
        // Builds a visible keyboard inset of 300 px at the bottom; dispatching it must leave the
        // content view with the same bottom padding.
        val keyboard = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
            .setVisible(WindowInsetsCompat.Type.ime(), true).build()
        // Idling before the dispatch lets pending setup work on the main looper run first.
        runner.idle()
        ViewCompat.dispatchApplyWindowInsets(content, keyboard)
        runner.idle()
        assertEquals(300, content.paddingBottom)
    }
}
