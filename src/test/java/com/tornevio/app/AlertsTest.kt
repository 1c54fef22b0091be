package com.tornevio.app

import android.app.Activity
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tornevio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlertsTest {

    private val runner = AppRunner().start()
    private lateinit var activity: Activity

    @After
    fun tearDown() = runner.stop()

    private fun openTab(tab: Int) {
        runner.signIn("ada@example.com", "secret123")
        activity = runner.launch()
        runner.idle()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = tab
        runner.idle()
    }

    private fun rows(): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rvMyAlerts)!!
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun theAlertsTabListsTheUsersAlerts() {
        openTab(R.id.nav_alerts)
        assertEquals(R.id.nav_alerts, activity.findNavController(R.id.nav_host).currentDestination!!.id)
        assertEquals(listOf("Berlin → Munich"), rows())
    }
}
