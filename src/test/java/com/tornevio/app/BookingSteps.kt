package com.tornevio.app

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.tornevio.R
import org.robolectric.shadows.ShadowDialog
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

/** Signed in from the launcher, on Home, booking the offer [offer] of the stations at [route] (Berlin Central Station to Munich). */
class BookingSteps(
    val runner: AppRunner, val email: String = "ada@example.com", password: String = "secret123",
    private val route: List<LatLng> = listOf(LatLng(52.525, 13.369), LatLng(48.14, 11.558)), private val offer: String = "49 €"
) {

    val activity: Activity

    /** A Tuesday (both stations open) at least three days ahead, and the Wednesday after it. */
    val pickup: LocalDate = LocalDate.now().plusDays(3).with(TemporalAdjusters.nextOrSame(DayOfWeek.TUESDAY))
    val dropOff: LocalDate = pickup.plusDays(1)

    init {
        runner.signIn(email, password)
        activity = runner.launch()
        idle()
    }

    val navController: NavController get() = activity.findNavController(R.id.nav_host)

    fun destination(): Int = navController.currentDestination!!.id

    fun idle() = runner.idle(Duration.ofSeconds(1))

    fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    fun text(id: Int): String = view<TextView>(id).text.toString()

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /** The item of the list [list] that shows [text] (in it or in one of its views). */
    fun item(list: Int, text: String): View {
        val recycler = view<RecyclerView>(list)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 2000, 2000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.first { child ->
            ArrayList<View>().also { child.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
        }
    }

    fun tapItem(list: Int, text: String) {
        item(list, text).performClick()
        idle()
    }

    /** Taps the station at [position] on the map that the screen shows. */
    fun tapStation(position: LatLng) {
        view<MapView>(R.id.mvLocation).getMapAsync { map -> map.click(map.markers.single { it.position == position }) }
        idle()
    }

    /** Picks the route on the map, taps the offer and the two days: the date step. */
    fun toDates(pickup: LocalDate = this.pickup, dropOff: LocalDate = this.dropOff) {
        route.forEach(::tapStation)
        tapItem(R.id.rvResultsBottom, offer)
        for (day in listOf(pickup, dropOff)) {
            val calendar = view<RecyclerView>(R.id.rvCalendar)
            calendar.scrollToPosition(ChronoUnit.MONTHS.between(LocalDate.now().withDayOfMonth(1), day.withDayOfMonth(1)).toInt())
            idle()
            val found = ArrayList<View>()
            activity.window.decorView.findViewsWithText(found, day.toString(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            found.single().performClick()
            idle()
        }
    }

    /** Confirms the dates, then the pick-up hour [pickupHour], the drop-off station at [dropOffStation] if given, and the drop-off hour [dropOffHour]. */
    fun toOptions(pickupHour: String = "10:00", dropOffHour: String = "12:00", dropOffStation: LatLng? = null) {
        toDates()
        click(R.id.mbConfirmSelection)
        tapItem(R.id.rvHours, pickupHour)
        click(R.id.mbStart)
        dropOffStation?.let(::tapStation)
        tapItem(R.id.rvHours, dropOffHour)
        click(R.id.mbStart)
    }

    /** The options filled in (all-inclusive, [fuel], the cleaning), the conditions accepted and confirmed. */
    fun toSummary(fuel: String = "Full to full", dropOffStation: LatLng? = null) {
        toOptions(dropOffStation = dropOffStation)
        tapItem(R.id.rvDeductible, "All-inclusive")
        tapItem(R.id.rvFuel, fuel)
        tapItem(R.id.rvExtras, "Final cleaning")
        click(R.id.cbConfirmConditions)
        click(R.id.mbConfirm)
    }

    /** The view [id] of the topmost dialog showing that has one. */
    fun <T : View> dialogView(id: Int): T =
        ShadowDialog.getShownDialogs().reversed().filter { it.isShowing }.firstNotNullOf { it.findViewById<T>(id) }

    fun clickInDialog(id: Int) {
        dialogView<View>(id).performClick()
        idle()
    }
}
