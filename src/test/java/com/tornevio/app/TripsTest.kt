package com.tornevio.app

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tornevio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TripsTest {

    private val runner = AppRunner().start()
    private lateinit var activity: Activity
    private lateinit var navController: NavController

    @After
    fun tearDown() = runner.stop()

    private fun openTrips(email: String = "ada@example.com", password: String = "secret123") {
        runner.signIn(email, password)
        activity = runner.launch()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.nav_trips
        runner.idle()
        navController = activity.findNavController(R.id.nav_host)
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    private fun back() {
        activity.onBackPressed()
        runner.idle()
    }

    /** Taps the row of list [listId] whose view [textId] shows [text]. */
    private fun tapRow(listId: Int, text: String, textId: Int = R.id.title) {
        val list = activity.findViewById<RecyclerView>(listId)!!
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            runner.idle(Duration.ZERO)
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            if (row.findViewById<TextView>(textId)!!.text.toString() == text) {
                row.performClick()
                runner.idle()
                return
            }
        }
        fail("no row $text")
    }

    private fun rows(listId: Int): List<String> {
        val list = activity.findViewById<RecyclerView>(listId)!!
        return (0 until list.childCount).map { i ->
            list.getChildAt(i).let { row -> row.findViewById<TextView>(R.id.title)!!.text.toString() + "|" + row.findViewById<TextView>(R.id.value)!!.text }
        }
    }

    private fun openExtra(title: Int) = tapRow(R.id.recyclerView, activity.getString(title))

    @Test
    fun aSeededTripShowsItsDataOnEveryScreen() {
        openTrips()
        assertEquals(R.id.nav_trips, navController.currentDestination!!.id)
        tapRow(R.id.rvTrips, "Rentaro", R.id.tvBrand)
        assertEquals(R.id.nav_trip_detail, navController.currentDestination!!.id)
        assertEquals("Berlin", text(R.id.pickUp))
        assertEquals("Munich", text(R.id.dropOff))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.infoCanceled)!!.visibility)

        openExtra(R.string.my_account_trip_details_voucher)
        assertEquals(listOf("Rental, one way|€ 1.00", "Child seat|€ 9.00"), rows(R.id.rvVoucherInfo))
        back()
        openExtra(R.string.my_account_trip_deductible)
        assertEquals("Your deductible is € 1,000", text(R.id.subtitleTextView))
        assertEquals("€ 500", text(R.id.theftProtectionDataEntry))
        back()
        openExtra(R.string.my_account_trip_fuel_extras)
        assertEquals("Fuel for the route ", text(R.id.mtvTankCostRouteLabel))
        assertEquals("€ 45.00", text(R.id.mtvTankCostRouteValue))
        assertEquals(listOf("Child seat|€ 9.00"), rows(R.id.fuelInfoProductsRv))
        back()
        openExtra(R.string.my_account_trip_vehicle_info)
        assertEquals("Compact", text(R.id.mtvCarName))
        assertEquals("Minimum age: 21 years", text(R.id.mtvMinAge))
        assertEquals("Available 24.05.2031 08:00 – 26.05.2031 18:00", text(R.id.mtvAvailable))
        back()
        openExtra(R.string.my_account_trip_during_the_rental)
        assertEquals(R.id.nav_trip_during_rental, navController.currentDestination!!.id)
        back()
        assertEquals(R.id.nav_trip_detail, navController.currentDestination!!.id)
    }

    @Test
    fun aUserWithoutTripsSeesTheEmptyView() {
        openTrips("hedy@example.com", "secret789")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.vEmptyList)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvTrips)!!.visibility)
    }
}
