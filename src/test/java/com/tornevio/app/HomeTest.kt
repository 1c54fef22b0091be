/*
 * Exercises the home screen under Robolectric: the station map, place search, the calendar, the
 * filter sheet, offers, an ended session and the my-location button. open() signs in, launches the
 * app, idles a second and captures the GoogleMap through getMapAsync into the lateinit fields, so
 * it must run before any helper that reads activity or map. The helpers reach into views directly:
 * they measure and lay out RecyclerViews by hand so rows exist as children, find the top fragment
 * through the nav host's child manager and idle one second after each action. Assertions compare
 * texts, markers and destinations with the requests the runner's server recorded.
 */
package com.tornevio.app

import android.app.Activity
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputLayout
import com.tornevio.R
import com.tornevio.domain.model.ConnectResponse
import com.tornevio.presentation.components.auth.StartLoginActivity
import com.tornevio.presentation.ui.destination.DestinationViewHome
import session.SessionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.Manifest
import android.location.Location
import android.location.LocationManager
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val runner = AppRunner().start()
    /**
     * Set in open(); reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    /**
     * Captured in the getMapAsync callback in open(); markers, polylines and the camera are all
     * read through it.
     */
    private lateinit var map: GoogleMap

    @After
    fun tearDown() = runner.stop()

    private fun open(): NavController {
        // Signs in before launch so the session already exists when the app starts.
        runner.signIn("ada@example.com", "secret123")
        activity = runner.launch()
        // One second of idle lets start-up work finish before the map is asked for.
        runner.idle(Duration.ofSeconds(1))
        activity.findViewById<MapView>(R.id.mvLocation)!!.getMapAsync { map = it }
        return activity.findNavController(R.id.nav_host)
    }

    private fun idle() = runner.idle(Duration.ofSeconds(1))

    /** Taps the marker at the seeded station's place. */
    private fun tapStation(latitude: Double, longitude: Double) {
        // single() fails if no marker, or more than one, sits at exactly this position.
        map.click(map.markers.single { it.position == LatLng(latitude, longitude) })
        idle()
    }

    private fun markers() = map.markers.map { it.position }.toSet()

    /**
     * Returns an empty list while the results are hidden; otherwise it lays the list out at 2000
     * by 400 so its rows exist as children, then reads each row's price in order.
     */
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
        // Six station markers at start; after the first tap the set includes the two other
        // stations checked below.
        assertEquals(6, map.markers.size)
        tapStation(52.525, 13.369)
        assertTrue(markers().containsAll(setOf(LatLng(48.14, 11.558), LatLng(53.543, 9.988))))
        tapStation(48.14, 11.558)
        // The second station gives three offers in this order, a drawn route and a GET /offers
        // request.
        assertEquals(listOf("19 €", "1 €", "49 €"), offers())
        assertTrue(map.polylines.isNotEmpty())
        assertTrue(runner.server.requests().contains("GET /offers"))
    }

    /** Opens the place search from the search field [field], types [text] and gives the search its time. */
    private fun search(field: Int, text: String) {
        // Clicking the home field opens the destination screen; the text is then typed into that
        // screen's tilSearch.
        activity.findViewById<TextInputLayout>(field)!!.editText!!.performClick()
        idle()
        activity.findViewById<TextInputLayout>(R.id.tilSearch)!!.editText!!.setText(text)
        idle()
    }

    private fun pickPlace(name: String) {
        val list = activity.findViewById<RecyclerView>(R.id.rvRide)!!
        list.measure(0, 0)
        // Laid out at 1000 by 1000 so suggestions exist as children; single() needs exactly one
        // row with the name.
        list.layout(0, 0, 1000, 1000)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.single { it.text == name }.performClick()
        idle()
    }

    private fun field(id: Int) = activity.findViewById<TextInputLayout>(id)!!.editText!!.text.toString()

    @Test
    fun placesSearchedByNameGiveTheOffersBetweenThem() {
        val navController = open()
        // An unknown name shows the not-found text, and a second search typed on the same screen
        // replaces it.
        search(R.id.tilDeparture, "Atlantis")
        assertEquals(R.id.nav_destination, navController.currentDestination!!.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mtvCitiesNotFound)!!.visibility)
        // Lowercase "ber" finds Berlin and uppercase "HAM" finds Hamburg below.
        search(R.id.tilSearch, "ber")
        pickPlace("Berlin")
        assertEquals(R.id.nav_home, navController.currentDestination!!.id)
        assertEquals("Berlin", field(R.id.tilDeparture))
        search(R.id.tilDestination, "HAM")
        pickPlace("Hamburg")
        assertEquals("Hamburg", field(R.id.tilDestination))
        // Berlin to Hamburg gives one offer; resetting the departure clears only that field.
        assertEquals(listOf("1 €"), offers())
        activity.findViewById<View>(R.id.ivDepartureReset)!!.performClick()
        idle()
        assertEquals("", field(R.id.tilDeparture))
        assertEquals("Hamburg", field(R.id.tilDestination))
    }

    @Test
    fun aRestoredSearchShowsTheResetOfItsPlace() {
        open()
        val state = SparseArray<Parcelable>()
        // Hierarchy state is stored by view id, so both views get R.id.destination_view; the
        // restored one must show the departure's reset icon.
        DestinationViewHome(activity).apply { id = R.id.destination_view; setDeparture("Berlin", 1, 52.525, 13.369) }
            .saveHierarchyState(state)
        val restored = DestinationViewHome(activity).apply { id = R.id.destination_view; restoreHierarchyState(state) }
        assertEquals(View.VISIBLE, restored.findViewById<View>(R.id.ivDepartureReset)!!.visibility)
    }

    /** Taps [date] on the calendar, its month scrolled into view. */
    private fun pickDay(date: LocalDate) {
        val calendar = activity.findViewById<RecyclerView>(R.id.rvCalendar)!!
        // The position is the number of whole months from this month to the date's month, for
        // example 1 for any day of next month.
        calendar.scrollToPosition(ChronoUnit.MONTHS.between(LocalDate.now().withDayOfMonth(1), date.withDayOfMonth(1)).toInt())
        idle()
        val found = ArrayList<View>()
        // Day cells are found by a content description equal to LocalDate.toString(); single()
        // fails if none or several match.
        activity.window.decorView.findViewsWithText(found, date.toString(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        found.single().performClick()
        idle()
    }

    @Test
    fun datesPickedOnTheCalendarComeBackToHomeAndTheOffersFollowThem() {
        val navController = open()
        tapStation(52.525, 13.369)
        tapStation(48.14, 11.558)
        activity.findViewById<TextInputLayout>(R.id.tilPickup)!!.editText!!.performClick()
        idle()
        assertEquals(R.id.nav_date_selection, navController.currentDestination!!.id)
        val confirm = activity.findViewById<View>(R.id.mbConfirmSelection)!!
        val pickup = LocalDate.now().plusDays(7)
        pickDay(pickup)
        // One picked day leaves Confirm disabled; the second completes the range.
        assertTrue(!confirm.isEnabled)
        pickDay(pickup.plusDays(1))
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        idle()
        assertEquals(R.id.nav_home, navController.currentDestination!!.id)
        val day = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        // Both days appear as dd.MM.yyyy joined by " - ", and the three offers shrink to two.
        assertEquals("${pickup.format(day)} - ${pickup.plusDays(1).format(day)}", field(R.id.tilPickup))
        assertEquals(listOf("19 €", "49 €"), offers())
    }

    /** The screen shown on top, a dialog or a sheet included. */
    private fun shown(): Fragment =
        (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.fragments.last()

    private fun openFilters(): View {
        activity.findViewById<View>(R.id.ivFilter)!!.performClick()
        idle()
        return shown().requireView()
    }

    @Test
    fun aFilterFromTheSheetNarrowsTheOffersDeletingItBringsThemBackAndANewOneNarrowsThemAgain() {
        open()
        tapStation(52.525, 13.369)
        tapStation(48.14, 11.558)
        // tick opens the sheet and taps the type row with that text; close presses a button,
        // btnCancel unless another is given.
        fun tick(type: String): View = openFilters().apply {
            val types = findViewById<RecyclerView>(R.id.typeRecycler)!!
            (0 until types.childCount).map { types.getChildAt(it) as TextView }.single { it.text == type }.performClick()
        }
        fun close(sheet: View, button: Int = R.id.btnCancel) {
            sheet.findViewById<View>(button)!!.performClick()
            idle()
        }
        // The tick takes effect even when the sheet is closed with btnCancel: only the 1 € offer
        // remains and the badge shows 1.
        close(tick("1 € offers"))
        assertEquals(listOf("1 €"), offers())
        assertEquals("1", activity.findViewById<TextView>(R.id.ivFilterSelection)!!.text.toString())
        assertTrue(runner.server.requests().contains("GET /filters"))
        // btnDelete clears the filter: all three offers return and the badge is hidden.
        close(openFilters(), R.id.btnDelete)
        assertEquals(listOf("19 €", "1 €", "49 €"), offers())
        assertTrue(activity.findViewById<View>(R.id.ivFilterSelection)!!.visibility != View.VISIBLE)
        // A tick left with back counts for nothing; one confirmed after the delete narrows the offers again.
        tick("1 € offers")
        (shown() as androidx.fragment.app.DialogFragment).dialog!!.cancel()
        idle()
        // A confirmed "Specials" tick leaves only the 19 € offer.
        close(tick("Specials"))
        assertEquals(listOf("19 €"), offers())
    }

    @Test
    fun tappingAnOfferTakesItToTheDateStep() {
        val navController = open()
        tapStation(52.525, 13.369)
        tapStation(48.14, 11.558)
        // Called only for its layout pass, so child 1 exists before it is clicked.
        offers()
        val list = activity.findViewById<RecyclerView>(R.id.rvResultsBottom)!!
        list.getChildAt(1).performClick()
        idle()
        assertEquals(R.id.nav_date_selection, navController.currentDestination!!.id)
        // The second offer, id 12, is stored in offerParams of the Repository fetched from Koin,
        // and the cancel-booking control appears.
        assertEquals(12, org.koin.core.context.GlobalContext.get().get<repositories.Repository>().offerParams!!.offer!!.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cancel_booking)!!.visibility)
    }

    @Test
    fun aSearchWithoutOffersOpensTheErrorDialogAndCancelResetsTheSearch() {
        val navController = open()
        // This station has no offers, so the error dialog opens; cancel returns home, clears the
        // departure and restores the six markers, while confirm opens the add-alert screen.
        tapStation(50.038, 8.562)
        assertEquals(R.id.nav_destination_error, navController.currentDestination!!.id)
        val dialog = (shown() as androidx.fragment.app.DialogFragment).dialog!!
        assertEquals(activity.getString(R.string.home_no_offers), dialog.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        dialog.findViewById<View>(R.id.btnCancel)!!.performClick()
        idle()
        assertEquals(R.id.nav_home, navController.currentDestination!!.id)
        assertEquals("", field(R.id.tilDeparture))
        assertEquals(6, map.markers.size)
        tapStation(50.038, 8.562)
        ((shown() as androidx.fragment.app.DialogFragment).dialog!!).findViewById<View>(R.id.btnConfirm)!!.performClick()
        idle()
        assertEquals(R.id.nav_add_alert, navController.currentDestination!!.id)
    }

    @Test
    fun aSessionTheServerRefusesEndsAndTheSignInHostOpens() {
        // A session with a token the server refuses is stored before launch; GET /stations is
        // still sent and the app ends at StartLoginActivity.
        SessionManager(RuntimeEnvironment.getApplication()).startSession(ConnectResponse("user-ada", "app", "unknown-token"))
        val start = runner.launch()
        assertTrue(runner.follow(start) is StartLoginActivity)
        assertTrue(runner.server.requests().contains("GET /stations"))
    }

    @Test
    fun myLocationAsksForThePermissionAndThenCentresTheMapOnTheDevice() {
        open()
        val button = activity.findViewById<View>(R.id.myLocationButton)!!
        // The first click only requests fine location; after both permissions are granted and a
        // GPS fix is simulated, the second click centres the camera on that fix.
        button.performClick()
        idle()
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(activity.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 53.55
            longitude = 10.0
            time = System.currentTimeMillis()
        })
        button.performClick()
        idle()
        assertEquals(LatLng(53.55, 10.0), map.cameraPosition.target)
    }
}
