/*
 * Runs the home map screen: it binds a map helper and a destination view, sends the user's pickup
 * and drop-off choices to HomeViewModel, and redraws markers, routes and a bottom list of offers
 * whenever the view model's flows emit. Destination helper flows and map tap flows go into the
 * view model. View model flows, such as screen state, station lists, offers and errors, come back
 * to the drawing and navigation methods here. Results from other screens arrive through the
 * fragment result listeners registered in onCreate. Many map steps run after fixed runDelayed
 * pauses, so their order depends on those delays; whether pickup and drop-off are set in the view
 * model decides which drawing branch runs.
 */
package com.tornevio.presentation.components.home

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.core.utils.flow.Event
import com.tornevio.databinding.FragmentHomeBinding
import com.tornevio.domain.model.FilterResponse
import com.tornevio.domain.model.Offer
import com.tornevio.domain.model.StationsResponse
import com.tornevio.presentation.components.auth.StartLoginActivity
import com.tornevio.presentation.type.DestinationKey
import com.tornevio.presentation.ui.destination.DestinationFilterState
import com.tornevio.presentation.ui.destination.DestinationModel
import com.tornevio.domain.model.DestinationLocationModel
import com.tornevio.presentation.utils.helper.destination.DestinationHelperHome
import com.tornevio.presentation.utils.helper.google.map.MapViewHelper
import extensions.LocationUtils
import extensions.collectIn
import extensions.hide
import extensions.runDelayed
import extensions.safeNavigate
import extensions.show
import kotlinx.coroutines.flow.mapNotNull
import links.LinkOpener
import offers.OffersAdapter
import offers.OffersCallback
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The map helper comes in through the constructor, so when the system recreates this fragment it
 * must go through a fragment factory that can supply the helper.
 */
class HomeFragment(
    private val mapViewHelper: MapViewHelper
) : BaseFragment<HomeViewModel>(R.layout.fragment_home, HomeViewModel::class),
    OffersCallback {
    // Adapter of the offer results list.
    private lateinit var offersAdapter: OffersAdapter

    /**
     * Set once in onCreate from the arguments stored under KEY_DESTINATION_MODEL, and read only by
     * restoreDestination.
     */
    private var destination: DestinationModel? = null
    /**
     * The generated navigation arguments; restoreDestination tries their destinationModel after
     * the bundle-based destination.
     */
    private val args: HomeFragmentArgs by navArgs()
    private val homeViewModel: HomeViewModel by viewModel()
    /**
     * Points the base class at the same Koin-provided instance, so BaseFragment and this class
     * share one view model.
     */
    override val viewModel: HomeViewModel get() = homeViewModel
    private val binding by viewBinding(FragmentHomeBinding::bind)
    /**
     * Keyed by DestinationKey.HOME; its model, type, filter, date and init-selection flows are
     * collected in observeViewModel.
     */
    private val destinationHelper = DestinationHelperHome(this, DestinationKey.HOME)
    /**
     * Attached to the results list in setupViews, so a fling settles with one offer card centred.
     */
    private val resultsSnapHelper by lazy { androidx.recyclerview.widget.LinearSnapHelper() }
    /**
     * Registered as a field initializer, so registration happens before the fragment is created,
     * as the activity result API requires.
     */
    private val permissionLauncher =
        registerForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            handlePermissionResult(result)
        }

    /**
     * The title parameter defaults to null and none of the three constants sets it.
     */
    enum class ScreenState(val title: Int? = null) {
        HOME_MAP,
        HOME_MAP_DROP_OFFS,
        HOME_MAP_OFFERS
    }

    override fun setupViews() = with(binding) {
        // Binds the map view first, so later helper calls draw on mvLocation.
        mapViewHelper.bind(mvLocation)
        destinationView.setPickUpMode(viewModel.isPickUp)
        destinationView.setPickupHomeClickListener { showMapScreen() }
        destinationView.setDepartureHomeClickListener { openNavigation() }
        // The drop-off tap is wired to noOp, so it has no effect on this screen.
        destinationView.setDropoffHomeClickListener { noOp() }
        // Ignores repeated taps that come within 400 ms of the previous one.
        val lastClicks = LinkedHashMap<Int, Long>()
        ivAddAlert.setOnClickListener { view ->
            val uptimeMillis = SystemClock.uptimeMillis()
            // The timestamp is stored on every tap, even an ignored one, so a burst keeps being
            // ignored. For example, taps at 10 000, 10 300 and 10 600 ms: the second gap is 300
            // and the third is 300, and both are dropped.
            if (uptimeMillis - lastClicks.getOrDefault(view.id, 0L) > 400L) {
                val args = HomeFragmentDirections.toDestinationSelection(
                    binding.destinationView.model,
                    "2131297284"
                )
                navController.safeNavigate(args)
            }
            lastClicks[view.id] = uptimeMillis
        }
        textAlerts.setOnClickListener { openLists() }
        // Waits 500 ms so the view model is cleared and any passed-in destination is re-bound
        // after the views are wired.
        runDelayed(500) { restoreDestination() }
        resultsSnapHelper.attachToRecyclerView(rvResultsBottom)
        setupLocationButton()
    }

    /**
     * Every collector runs in lifecycleScope through collectIn. Helper flows lead to navigation
     * and view model updates, and view model flows lead to UI changes.
     */
    override fun observeViewModel() {
        with(lifecycleScope) {
            // Each model the destination view emits becomes the view model's current destination.
            collectIn(destinationHelper.modelFlow.flow) { dest ->
                viewModel.setDestinationModel(dest)
            }
            // Opens the destination picker for the emitted type and passes the HOME key along.
            collectIn(destinationHelper.typeFlow.flow) { type ->
                val args = HomeFragmentDirections.toDestination(type, DestinationKey.HOME)
                navController.safeNavigate(args)
            }
            // Only a true value acts: it starts the login activity and finishes the current one;
            // false is ignored.
            collectIn(viewModel.loginRequired
            ) { required ->
                if (required) {
                    navigateToLogin()
                }
            }
            collectIn(destinationHelper.filterFlow.flow) {
                // Opens the filter screen preloaded with the view model's last filters; a returned
                // selection is handled by the FILTERS_KEY listener set in onCreate.
                val args = HomeFragmentDirections.toFilters(viewModel.getLastFilters())
                navController.safeNavigate(args)
            }
            collectIn(destinationHelper.dateFlow.flow) {
                // Stores the current destination in the view model before navigating, with no
                // specific offer given.
                viewModel.selectOffer(binding.destinationView.model)
                val args = HomeFragmentDirections.toOffers()
                navController.safeNavigate(args)
            }
            collectIn(destinationHelper.initSelectionFlow.flow) { isPickUp ->
                binding.destinationView.setIsPickUp(isPickUp)
                viewModel.setPickUpMode(isPickUp)
            }
            // The context is captured once when collection starts and is reused for every URL.
            val urlContext = requireContext()
            collectIn(viewModel.urlFlow) { url ->
                LinkOpener.openUrl(urlContext, url)
            }
            collectIn(viewModel.screenState) { screenState ->
                when (screenState) {
                    ScreenState.HOME_MAP -> {
                        // drawMarkers with no list clears the map after 300 ms and then takes the
                        // empty branch, whose HOME_MAP case draws nothing, so the plain map ends
                        // up without markers.
                        drawMarkers()
                        showMapState()
                        mapViewHelper.clearRoute()
                        binding.destinationView.showMap()
                    }
                    // Clears the route and shows the drop-off list without redrawing markers.
                    ScreenState.HOME_MAP_DROP_OFFS -> {
                        mapViewHelper.clearRoute()
                        showMapState()
                        binding.destinationView.showDropOffs()
                    }
                    // Offer state changes nothing here; drawMarkers still reads this state to pick
                    // its cluster arguments.
                    ScreenState.HOME_MAP_OFFERS -> {}
                }
            }
            collectIn(backPressFlow(true)) {
                // A back press clears both chosen destinations in the view model.
                viewModel.clearDestinations()
            }
            collectIn(viewModel.finishFlow) {
                // The host activity may already be gone, in which case nothing happens.
                activity?.finish()
            }
            collectIn(viewModel.errorFlow) { message ->
                showError(message)
            }
        }
    }

    /**
     * The payloads here arrive wrapped in Event, and the handlers read their content.
     */
    override fun observeEvents() {
        with(lifecycleScope) {
            collectIn(viewModel.directionFlow) { event ->
                setDirectionSelectionVisibility(event)
            }
            collectIn(viewModel.departureFlow) { resp ->
                drawDepartureMarkers(resp)
            }
            collectIn(viewModel.destinationFlow) { resp ->
                drawDestinationMarkers(resp)
            }
            collectIn(viewModel.originFlow) { routes ->
                drawOriginMarkers(routes)
            }
            collectIn(viewModel.routeFlow) { routes ->
                handleRouteOffers(routes)
            }
            collectIn(viewModel.destinationSelectedFlow) { selected ->
                handleDestinationSelected(selected)
            }
            collectIn(viewModel.resultsFlow) { offers ->
                handleStationsWithSelection(offers)
            }
            // mapNotNull drops taps whose wrapped value is null; spot taps become pickups and
            // location taps become drop-offs.
            collectIn(mapViewHelper.spotSelections().mapNotNull { it.get() }) { marker ->
                viewModel.pickupSelected(marker)
            }
            collectIn(mapViewHelper.locationSelections().mapNotNull { it.get() }) { marker ->
                viewModel.dropOffSelected(marker)
            }
            collectIn(viewModel.drawPolylineFlow) { polyline ->
                drawPolyline(polyline)
            }
            collectIn(viewModel.filterSelectionFlow) { selection ->
                showFilterSelection(selection)
            }
        }
    }

    /**
     * Acts only once both pickup and drop-off are chosen; otherwise the results list is left as it
     * is.
     */
    private fun handleStationsWithSelection(offers: Event<List<Offer>?>) {
        binding.apply {
            if (viewModel.getPickupModel() != null && viewModel.getDropOffModel() != null) {
                showResults(offers.content)
                runDelayed(400) {
                    // The drop-off is read again when the 400 ms delay ends, so if it was cleared
                    // in the meantime no marker is added.
                    viewModel.getDropOffModel()?.let {
                        mapViewHelper.addLocationMarker(it, false, viewModel.isPickUp)
                    }
                }
            }
        }
    }

    private fun drawDepartureMarkers(stations: Event<StationsResponse?>) {
        // Station markers appear only while neither end is chosen; a null response draws nothing.
        if (viewModel.getPickupModel() == null && viewModel.getDropOffModel() == null) {
            stations.content?.let { resp ->
                drawMarkers(resp.stations)
            }
        }
    }

    /**
     * Same guard as departures, but passes scrollToFirst false, so on the plain map the clusters
     * do not animate. Both feed drawMarkers, which clears the map first, so the later response
     * replaces the earlier one.
     */
    private fun drawDestinationMarkers(stations: Event<StationsResponse?>) {
        if (viewModel.getPickupModel() == null && viewModel.getDropOffModel() == null) {
            stations.content?.let { resp ->
                drawMarkers(resp.stations, false)
            }
        }
    }

    private fun handleDestinationSelected(destination: Event<DestinationModel?>?) {
        // The payload only has to be non-null; the view is bound to the view model's current
        // model, not to the payload.
        destination?.content?.let {
            binding.destinationView.bindModel(viewModel.getDestinationModel())
            mapViewHelper.clearRoute()
        }
    }

    private fun handleErrorDialogResult(bundle: Bundle) {
        // With the key present, the destination selection screen reopens after 500 ms for the
        // current destination and the view model is marked restored; any other result resets the
        // search after 500 ms.
        if (bundle.containsKey("DESTINATION_ERROR_DIALOG_RESULT_KEY")) {
            runDelayed(500) {
                val args = HomeFragmentDirections.toDestinationSelection(
                    viewModel.getCurrentDestination(),
                    "2131297284"
                )
                navController.safeNavigate(args)
                viewModel.setRestored(true)
            }
        } else {
            runDelayed(500) { viewModel.resetSearch() }
        }
    }

    private fun handleDateSelectionResult(bundle: Bundle) {
        if (bundle.containsKey("DATE_SELECTION_EXTRA_KEY")) {
            // On Tiramisu and later the typed getParcelable is used; older versions use the
            // deprecated call with a safe cast, so a wrong type gives null.
            val model = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable("DATE_SELECTION_EXTRA_KEY", DestinationModel::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>("DATE_SELECTION_EXTRA_KEY") as? DestinationModel
            }
            model?.let {
                destinationHelper.selectModel(it)
            }
            // Runs even when the bundle model was null, pushing whatever the destination view
            // holds.
            viewModel.setDestinationModel(binding.destinationView.model)
        }
    }

    private fun handleRouteOffers(routes: Event<List<Offer>>) {
        // With a pickup but no drop-off, the results list and pickup marker are removed before
        // offers are drawn.
        if (viewModel.getPickupModel() != null && viewModel.getDropOffModel() == null) {
            hideResultsList()
        }
        scheduleMapUpdate()
        // The route is cleared now and then redrawn by scheduleMapUpdate 400 ms later, so the old
        // route never stays up beside the new markers.
        mapViewHelper.clearRoute()
        routes.content?.let { offers ->
            drawMarkers(offers, scrollToFirst = true)
        }
    }

    private fun drawOriginMarkers(routes: Event<List<Offer>>) {
        // Draws offers only when a drop-off is set and no pickup is.
        if (viewModel.getPickupModel() == null && viewModel.getDropOffModel() != null) {
            routes.content?.let { offers ->
                drawMarkers(offers, scrollToFirst = true)
            }
        }
    }

    private fun drawPolyline(polyline: Event<*>) {}

    private fun updateRoute() {
        // Either model may be null here; both are passed to the helper as they are.
        mapViewHelper.drawRoute(
            viewModel.getPickupModel(),
            viewModel.getDropOffModel()
        )
    }

    private fun showResults(resp: List<Offer>?) {
        // A null or empty list hides the results and clears the route and pickup marker, the same
        // steps as hideResultsList.
        if (resp.isNullOrEmpty()) {
            binding.rvResultsBottom.hide()
            mapViewHelper.clearRoute()
            mapViewHelper.clearPickupMarker()
            return
        }
        scheduleMapUpdate()
        bindResults(resp.orEmpty())
    }

    override fun onOffersUpdated(index: Int, isPickUp: Boolean) {
        // The adapter gets the pickup mode only through its constructor, so switching modes builds
        // a new adapter, carries the old items over and jumps to index.
        val previous = offersAdapter.items
        offersAdapter = OffersAdapter(isPickUp, this)
        binding.rvResultsBottom.adapter = offersAdapter
        offersAdapter.submit(previous)
        binding.rvResultsBottom.scrollToPosition(index)
    }

    override fun onOfferClicked(offer: Offer) {
        // Clears the route, records the tapped offer with the current destination, then opens the
        // offers screen.
        mapViewHelper.clearRoute()
        viewModel.selectOffer(binding.destinationView.model, offer)
        navController.safeNavigate(HomeFragmentDirections.toOffers())
    }

    /**
     * Shows the bottom results list with the given offers and pads the map by the list's
     * measured height.
     *
     * @param offers fetched offers shown after pickup and drop-off are selected.
     */
    private fun bindResults(offers: List<Offer>) {
        with(binding.rvResultsBottom) {
            binding.rvResultsBottom.show()
            // Each call builds a new adapter with the constructor's default mode, replacing any
            // mode set by onOffersUpdated.
            offersAdapter = OffersAdapter(callback = this@HomeFragment)
            binding.rvResultsBottom.adapter = offersAdapter
            offersAdapter.submit(offers)
        }
        // The map is padded by the list's measured height so markers are not hidden behind it.
        mapViewHelper.updateMapPadding(measureResultsHeight())
    }

    private fun navigateToLogin() {
        val intent = Intent(requireActivity(), StartLoginActivity::class.java)
        // Clearing the task makes the login activity start in a fresh task, and the current
        // activity is finished as well.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
            Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        requireActivity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read before the listeners are set, so destination is ready before any
        // result handler runs.
        readArguments()
        setFragmentResultListener("DATE_SELECTION_KEY") { _, bundle ->
            handleDateSelectionResult(bundle)
        }
        setFragmentResultListener("FILTERS_KEY") { _, bundle ->
            handleFiltersResult(bundle)
        }
        setFragmentResultListener("DESTINATION_ERROR_DIALOG_REQUEST_KEY") { _, bundle ->
            handleErrorDialogResult(bundle)
        }
    }

    /**
     * Handles the result of the location permission request.
     * If a location permission is granted, the map centres on the device's last location.
     *
     * @param result A Map<String, Boolean> containing the permission requested and its grant status.
     */
    private fun handlePermissionResult(result: Map<String, Boolean>) {
        // A grant of either precision is enough; a missing entry counts as not granted.
        val isGranted = result[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
            result[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        if (isGranted) {
            mapViewHelper.moveToCurrentLocation(requireContext())
        }
    }

    /**
     * Launches the location permission request when location is available.
     * Otherwise hands the context to the map helper instead.
     */
    private fun requestLocationPermission() {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        } else {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }
        val context = requireContext()
        val isEnabled = LocationUtils.isLocationEnabled(context) ||
            LocationUtils.isLocationEnabled(requireContext())
        if (isEnabled) {
            permissionLauncher.launch(permissions)
        } else {
            mapViewHelper.moveToCurrentLocation(requireContext())
        }
    }

    /**
     * Reads the destination model passed in the fragment arguments.
     */
    private fun readArguments() {
        // Without arguments, or without the key, destination stays null.
        arguments?.let { args ->
            destination = getDestinationFromBundle(args)
        }
    }

    /**
     * Starts the location permission flow when the "my location" button is tapped.
     */
    private fun setupLocationButton() {
        // The click listener is a reference to onLocationClicked, which ignores the view it
        // receives.
        binding.myLocationButton.setOnClickListener(::onLocationClicked)
    }

    /**
     * Handles the location button click event. Triggers the request for location permission.
     *
     * @param view The view that triggered the click event.
     */
    private fun onLocationClicked(view: View) = requestLocationPermission()

    /**
     * Switches the screen state back to the map.
     */
    private fun showMapScreen() {
        // Setting the value triggers the screenState collector, which takes its HOME_MAP branch.
        viewModel.screenState.value = ScreenState.HOME_MAP
    }

    /**
     * Navigates to the navigation screen.
     */
    private fun openNavigation() {
        navController.safeNavigate(HomeFragmentDirections.toNavigation())
    }

    /**
     * No-operation function, used as a placeholder for UI actions.
     */
    private fun noOp() {}

    /**
     * Navigates to the lists screen.
     */
    private fun openLists() {
        navController.safeNavigate(HomeFragmentDirections.toLists())
    }

    override fun onResume() {
        super.onResume()
        // When the view model asks for a reset, the search is cleared and the restored flag goes
        // back to false.
        if (viewModel.needsReset()) {
            viewModel.resetSearch()
            viewModel.setRestored(false)
        }
        // A visible results list means both ends were shown, so the route is redrawn 400 ms after
        // returning.
        if (binding.rvResultsBottom.visibility == View.VISIBLE) {
            scheduleMapUpdate()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map is created with the saved state, and the helper then follows the fragment's
        // lifecycle as an observer.
        val helper = mapViewHelper.create(savedInstanceState)
        lifecycle.addObserver(helper)
    }

    private fun restoreDestination() {
        // The search is cleared and disabled before any destination is restored.
        viewModel.clearSearch()
        viewModel.setSearchEnabled(enabled = false)
        // The bundle destination is tried first. Because the restore flag is set to false before
        // the second check, the navigation argument is applied only if needsRestore still reports
        // true after that.
        if (destination != null && viewModel.needsRestore()) {
            viewModel.setRestoreNeeded(false)
            viewModel.setDestinationModel(destination!!)
            binding.destinationView.bindModel(destination!!)
        }
        if (args.destinationModel != null && viewModel.needsRestore()) {
            viewModel.setRestoreNeeded(false)
            viewModel.setDestinationModel(args.destinationModel!!)
            binding.destinationView.bindModel(args.destinationModel!!)
        }
    }

    /**
     * resp holds either Offer items or DestinationLocationModel items; any other item type fails
     * the cast in toSpots.
     */
    private fun drawMarkers(resp: List<Any>? = null, scrollToFirst: Boolean = true) {
        // Everything waits 300 ms and starts by clearing the map, so each call replaces what
        // earlier calls drew.
        runDelayed(300) {
            mapViewHelper.clearMap()
            if (!resp.isNullOrEmpty()) {
                when (viewModel.screenState.value) {
                    // On the plain map no pickup is passed and animation follows scrollToFirst;
                    // the other states pass the pickup and never animate.
                    ScreenState.HOME_MAP -> context?.let { ctx ->
                        mapViewHelper.showClusters(
                            ctx,
                            resp.toSpots(),
                            !viewModel.isPickUp,
                            null,
                            pickupAddressSelected = viewModel.getDropOffModel(),
                            animate = scrollToFirst,
                            areMarkersInPolyline = false
                        )
                    }

                    ScreenState.HOME_MAP_DROP_OFFS -> context?.let { ctx ->
                        mapViewHelper.showClusters(
                            ctx,
                            resp.toSpots(),
                            !viewModel.isPickUp,
                            viewModel.getPickupModel(),
                            pickupAddressSelected = viewModel.getDropOffModel(),
                            animate = false,
                            areMarkersInPolyline = false
                        )
                    }

                    ScreenState.HOME_MAP_OFFERS -> context?.let { ctx ->
                        mapViewHelper.showClusters(
                            ctx,
                            resp.toSpots(),
                            !viewModel.isPickUp,
                            viewModel.getPickupModel(),
                            pickupAddressSelected = viewModel.getDropOffModel(),
                            animate = false,
                            areMarkersInPolyline = false
                        )
                    }
                }
            } else {
                // With no items, the two selection states still show the chosen pickup through
                // route clusters built from an empty list, and the plain map shows nothing.
                val pickupModel = viewModel.getPickupModel()
                when (viewModel.screenState.value) {
                    ScreenState.HOME_MAP -> {}
                    ScreenState.HOME_MAP_DROP_OFFS -> pickupModel?.let { pickup ->
                        mapViewHelper.showRouteClusters(
                            requireContext(),
                            emptyList(),
                            false,
                            pickup,
                            null,
                            false,
                            areMarkersInPolyline = viewModel.isPickUp
                        )
                    }

                    ScreenState.HOME_MAP_OFFERS -> pickupModel?.let { pickup ->
                        mapViewHelper.showRouteClusters(
                            requireContext(),
                            emptyList(),
                            false,
                            pickup,
                            null,
                            false,
                            areMarkersInPolyline = viewModel.isPickUp
                        )
                    }
                }
            }
        }
    }

    /**
     * The map's spots for stations and offers: an offer stands for its pick-up station while the pick-up
     * is chosen, else for its drop-off stations.
     */
    private fun List<Any>.toSpots(): List<DestinationLocationModel> = flatMap { item ->
        when (item) {
            is Offer -> if (viewModel.isPickUp) listOfNotNull(item.originStation) else item.stations.orEmpty()
            else -> listOf(item as DestinationLocationModel)
        }
    }.distinctBy { it.id }

    /**
     * Measures the height of the given results list.
     */
    private fun measureResultsHeight(): Int {
        // A zero size with UNSPECIFIED lets the list report its full content height, not a height
        // bounded by its parent.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        binding.rvResultsBottom.measure(spec, spec)
        return binding.rvResultsBottom.measuredHeight
    }

    /**
     * Redraws the route between pickup and drop-off after a short delay.
     */
    private fun scheduleMapUpdate() {
        // Uses the same 400 ms delay as the drop-off marker in handleStationsWithSelection, so
        // both run after drawMarkers has cleared the map at 300 ms.
        runDelayed(400) {
            updateRoute()
        }
    }

    private fun handleFiltersResult(bundle: Bundle) {
        // The filter screen's result is ignored unless it carries this key; the parcel is read the
        // same way as in handleDateSelectionResult.
        if (bundle.containsKey("SELECTED_FILTERS_KEY")) {
            val response = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable("SELECTED_FILTERS_KEY", FilterResponse::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>("SELECTED_FILTERS_KEY") as? FilterResponse
            }
            response?.let {
                // The helper and the view model both receive the same filter response.
                destinationHelper.setFilters(it)
                viewModel.setSelectedFilters(it)
            }
        }
    }

    /**
     * Checks the model that matches the current mode: pickup in pickup mode, drop-off otherwise.
     */
    private fun hasSelectedLocation(): Boolean = if (viewModel.isPickUp) {
        viewModel.getPickupModel() != null
    } else {
        viewModel.getDropOffModel() != null
    }

    private fun hideResultsList() {
        binding.rvResultsBottom.hide()
        mapViewHelper.clearRoute()
        mapViewHelper.clearPickupMarker()
    }

    private fun showMapState() {
        // Shows the map controls, removes the results and route, and hides the list state.
        binding.ivAddAlert.show()
        binding.clMapState.show()
        hideResultsList()
        binding.clListState.hide()
    }

    private fun setDirectionSelectionVisibility(event: Event<*>) {
        // The direction bar shows only on the plain map with nothing chosen; the event's payload
        // is never read.
        if (viewModel.screenState.value == ScreenState.HOME_MAP &&
            viewModel.getPickupModel() == null &&
            viewModel.getDropOffModel() == null
        ) {
            binding.destinationView.setDirectionBarVisible(true)
        } else {
            binding.destinationView.setDirectionBarVisible(false)
        }
        // The search icons are refreshed on every emission, whichever branch ran.
        binding.destinationView.updateSearchIcons(viewModel.isPickUp, hasSelectedLocation())
    }

    /**
     * Passes the filter state's enabled flag and label straight to the destination view.
     */
    private fun showFilterSelection(state: DestinationFilterState) = binding.destinationView
        .setFilterSelection(
            state.enabled,
            state.label
        )

    private fun showError(message: String) {
        if (viewModel.getCurrentDestination() == null) return
        // Waits 200 ms, then navigates to the error destination with the message.
        runDelayed(200) { showErrorSnackbar(message) }
    }

    private fun showErrorSnackbar(error: String) {
        val args = HomeFragmentDirections.toError(error)
        navController.safeNavigate(args)
    }

    companion object {
        /**
         * The same key is used by toBundle, getDestinationFromBundle and readArguments, so a
         * bundle built by toBundle restores in onCreate.
         */
        private const val KEY_DESTINATION_MODEL = "key_destination_model"

        /**
         * Reads a [DestinationModel] from the given bundle. Returns null when the bundle is null,
         * when the key is absent, or when the stored object is not the expected type.
         */
        fun getDestinationFromBundle(bundle: Bundle?): DestinationModel? {
            // A null bundle returns null at once, before any API-level branch.
            bundle ?: return null
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(KEY_DESTINATION_MODEL, DestinationModel::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(KEY_DESTINATION_MODEL) as? DestinationModel
            }
        }

        /**
         * Wraps the given [destinationModel] into a bundle under the same key used by
         * [getDestinationFromBundle].
         */
        fun toBundle(destinationModel: DestinationModel): Bundle = Bundle()
            .apply {
                putParcelable(KEY_DESTINATION_MODEL, destinationModel)
            }
    }
}
