package com.tornevio.app

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.tornevio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val runner = AppRunner().start()
    private lateinit var activity: Activity
    private lateinit var map: GoogleMap

    @After
    fun tearDown() = runner.stop()

    private fun open(): NavController {
        runner.signIn("ada@example.com", "secret123")
        activity = runner.launch()
        runner.idle(Duration.ofSeconds(1))
        activity.findViewById<MapView>(R.id.mvLocation)!!.getMapAsync { map = it }
        return activity.findNavController(R.id.nav_host)
    }

    private fun idle() = runner.idle(Duration.ofSeconds(1))

    /** Taps the marker at the seeded station's place. */
    private fun tapStation(latitude: Double, longitude: Double) {
        map.click(map.markers.single { it.position == LatLng(latitude, longitude) })
        idle()
    }

    private fun markers() = map.markers.map { it.position }.toSet()

    private fun offers(): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rvResultsBottom)!!
        if (list.visibility != View.VISIBLE) return emptyList()
        list.measure(0, 0)
        list.layout(0, 0, 2000, 400)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvPrice)!!.text.toString() }
    }

    @Test
    fun twoStationsPickedOnTheMapShowTheRouteAndItsOffers() {
        val navController = open()
        assertEquals(R.id.nav_home, navController.currentDestination!!.id)
        assertEquals(6, map.markers.size)
        tapStation(52.525, 13.369)
        assertTrue(markers().containsAll(setOf(LatLng(48.14, 11.558), LatLng(53.543, 9.988))))
        tapStation(48.14, 11.558)
        assertEquals(listOf("19 €", "1 €", "49 €"), offers())
        assertTrue(map.polylines.isNotEmpty())
        assertTrue(runner.server.requests().contains("GET /offers"))
    }
}
