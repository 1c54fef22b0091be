/*
 * Runs a booking screen in two steps, pickup time and then drop-off time, showing the chosen
 * location on a map, its details and a carousel of selectable hours. View model flows drive
 * rendering: each state, details or markers emission fills the binding and rebuilds the carousel
 * for the current step. A tap on the start button confirms the carousel's selected time 500 ms
 * later, which either moves to the drop-off step or confirms the drop-off. The field hoursCarousel
 * is shared state: whenever it is null, nothing can be confirmed and the start button is disabled.
 * Map spot taps go back to the view model as drop-off locations, and fragment results connect this
 * screen with the screen below it.
 */
package com.tornevio.presentation.components.select.location

import analytics.Analytics
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.core.utils.flow.Event
import com.tornevio.databinding.FragmentSelectLocationBinding
import com.tornevio.domain.model.DestinationLocationModel
import com.tornevio.domain.model.OfferParams
import com.tornevio.presentation.components.select.location.SelectLocationFragment.ScreenState.DROP_OFF_SELECT_TIME
import com.tornevio.presentation.components.select.location.SelectLocationFragment.ScreenState.PICKUP_SELECT_TIME
import datetime.HoursCarousel
import dialog.MessageDialog
import extensions.collectIn
import extensions.collectLatestIn
import extensions.disable
import extensions.enable
import extensions.hide
import extensions.localizedString
import extensions.safeNavigate
import extensions.show
import extensions.toDate
import java.time.LocalDate
import com.tornevio.presentation.utils.helper.google.map.MapViewHelper
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import org.koin.androidx.viewmodel.ext.android.viewModel
import selection.TimeSelection
import config.ConfigInstaller
import config.HostConfig
import utils.DateUtils

/**
 * The map helper arrives through the constructor, so whatever creates this fragment must supply
 * it.
 */
class SelectLocationFragment(private val mapViewHelper: MapViewHelper) : BaseFragment<SelectLocationViewModel>(
    R.layout.fragment_select_location, SelectLocationViewModel::class
) {
    private val binding: FragmentSelectLocationBinding by viewBinding(FragmentSelectLocationBinding::bind)
    /**
     * Holds the time picker for the current step; showTimePicker sets it, and it is cleared after
     * a pickup time is confirmed and when a date-over error arrives.
     */
    private var hoursCarousel: HoursCarousel? = null

    override val viewModel: SelectLocationViewModel by viewModel()

    /**
     * Its only use here is setting the toolbar title in updateTitle.
     */
    private var configInstaller: ConfigInstaller =
        ConfigInstaller(this, HostConfig.Builder().setEnabled(true).build())

    override fun setupViews() = with(binding) {
        mapViewHelper.bind(mvLocation)
        layoutActionBar.root.findViewById<AppCompatImageView>(R.id.cancel_booking)!!
            .setOnClickListener(::onCancelClick)
        // Ignores repeated taps on the same view within 400 ms
        mbStart.setOnClickListener(object : View.OnClickListener {
            // Maps a view id to the uptime of its last tap; each tap updates the entry, even an
            // ignored one, so taps at 1000, 1300 and 1600 ms trigger only once, because every gap
            // is 300 ms.
            val map = mutableMapOf<Int, Long>()
            override fun onClick(v: View) {
                // Uptime is monotonic, so changes to the wall clock cannot skew the 400 ms gap.
                val currentTimeMillis = SystemClock.uptimeMillis()
                val lastClickTime = map.getOrDefault(v.id, 0L)

                if (currentTimeMillis - lastClickTime > 400) {
                    // Loading is turned on here and turned off only in confirmAndStopLoading,
                    // which runs 500 ms later.
                    viewModel.setLoading(true)
                    Handler(Looper.getMainLooper()).postDelayed(
                        ::confirmAndStopLoading,
                        500
                    )
                }
                map[v.id] = currentTimeMillis
            }
        })
    }

    /**
     * Confirmation comes first, so the loading flag is still set while the view model handles the
     * selected time.
     */
    private fun confirmAndStopLoading() {
        confirmHoursSelection()
        viewModel.setLoading(false)
    }


    override fun observeViewModel() {
        with(lifecycleScope) {
            // A state change only retitles the screen; the details flows render the content, and
            // their handlers check screenState.value themselves.
            collectIn(viewModel.screenState) { updateTitle() }
            collectIn(viewModel.pickupDetails, ::showPickupDetails)
            collectIn(viewModel.dropOffDetails, ::showDropOffDetails)
            collectIn(viewModel.markers.filterNotNull(), ::drawMarkers)
            // Back presses go to the view model and do not pop the stack directly.
            collectIn(backPressFlow(true)) { viewModel.onBackPressed() }

            collectLatestIn(viewModel.closeScreen) { navController.popBackStack() }

            // The result is set after popping; FragmentManager keeps it until a listener for
            // NO_LOCATION_FOUND receives it, with the model under DESTINATION_MODEL.
            collectLatestIn(viewModel.noLocationFound) { destinationModel ->
                navController.popBackStack()
                setFragmentResult(
                    NO_LOCATION_FOUND,
                    bundleOf(DESTINATION_MODEL to destinationModel)
                )
            }
            collectLatestIn(viewModel.pickupTimeError) {
                dialogHelper().showDialog(
                    getString(R.string.pickup_time_error_message)
                ) {
                    setPositiveButton("Ok")
                    onPositiveButtonClick { navController.popBackStack() }
                }
            }

            // The positive button moves the date to the start of the selected time's day, so a
            // selection at 14:30 becomes midnight of that day before toDate converts it.
            collectLatestIn(viewModel.changeDateRequest) { selectedTime ->
                dialogHelper().showDialog(
                    String.format(
                        getString(R.string.change_date_message),
                        DateUtils.formatDateTime(selectedTime)
                    )
                ) {
                    setPositiveButton("OK")
                    setNegativeButton(getString(R.string.cancel))
                    onNegativeButtonClick { }
                    onPositiveButtonClick {
                        viewModel.changeDate(
                            selectedTime.toLocalDate().atStartOfDay().toDate()
                        )
                    }
                }
            }
            // The carousel is dropped and the start button disabled before the dialog opens, so no
            // time can be confirmed while it shows; OK leaves the screen.
            collectLatestIn(viewModel.dateOverError) {
                hoursCarousel = null
                binding.mbStart.disable()
                dialogHelper().showDialog(
                    getString(R.string.options_error_date_over)
                ) {
                    setPositiveButton("OK")
                    setNegativeButton(getString(R.string.cancel))
                    onNegativeButtonClick { }
                    onPositiveButtonClick { navController.popBackStack() }
                }
            }
        }
    }

    override fun observeEvents() {
        // Selections whose get() returns null are skipped; each other one becomes the drop-off
        // location.
        lifecycleScope.collectIn(mapViewHelper.spotSelections().mapNotNull { it.get() }) { viewModel.setDropOffLocation(it) }
    }

    /**
     * With no carousel or no selected time, this does nothing and yields Unit, but
     * confirmAndStopLoading still turns loading off.
     */
    private fun confirmHoursSelection() = hoursCarousel?.selectedTime()?.let {
        // The time is recorded through selectTime first, and then the current step decides what it
        // means.
        with(viewModel) {
            selectTime(it)
            when (screenState.value) {
                PICKUP_SELECT_TIME -> {
                    setPickupTime(it)
                    // Clearing the carousel here means another tap confirms nothing until
                    // showTimePicker builds the drop-off carousel.
                    hoursCarousel = null
                    showDropOffStep()
                }

                DROP_OFF_SELECT_TIME -> confirmDropOff()
            }
        }
    } ?: Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The helper is created from the saved state and registered as a lifecycle observer, so it
        // receives this fragment's lifecycle events.
        val helper = mapViewHelper.create(savedInstanceState)
        lifecycle.addObserver(helper)
        // Another screen can post a result under CLEAR_KEY to reset the selection.
        setFragmentResultListener(CLEAR_KEY) { _, _ ->
            viewModel.clearSelection()
        }
    }

    private fun showPickupDetails(event: Event<TimeSelection?>) = showPickupDetails(event.content)

    private fun showDropOffDetails(event: Event<OfferParams?>) = showDropOffDetails(event.content)

    private fun updateTitle() = with(configInstaller) {
        when (viewModel.screenState.value) {
            PICKUP_SELECT_TIME -> setTitleRes(R.string.app_pickup)
            DROP_OFF_SELECT_TIME -> setTitleRes(R.string.app_dropoff)
        }
    }

    /**
     * An empty list draws nothing; pickup shows only the first marker, and drop-off shows all of
     * them as route clusters with the view model's selected one highlighted.
     */
    private fun drawMarkers(markers: List<DestinationLocationModel>): Unit?  = if (markers.isNotEmpty()) {
        when (viewModel.screenState.value) {
            PICKUP_SELECT_TIME -> {
                // The analytics event is logged only when the fragment is attached, since context
                // is null otherwise.
                context?.let { Analytics.instance.logEvent(it, "pickup_location") }
                mapViewHelper.resetMap()
                mapViewHelper.showSpots(emptyList(), true, null, markers[0], animate = true, areMarkersInPolyline = false)
            }

            DROP_OFF_SELECT_TIME -> {
                mapViewHelper.resetMap()
                context?.run {
                    mapViewHelper.showRouteClusters(
                        this,
                        markers,
                        false,
                        deliveryAddressSelected = viewModel.selectedMarker(markers),
                        pickupAddressSelected = null,
                        animate = true,
                        areMarkersInPolyline = false
                    )
                }
            }
        }
    } else Unit

    private fun showDropOffDetails(offerParams: OfferParams?) {
        // Renders only in the drop-off step with non-null params; the start point and date come
        // from the view model's params, while the address and hours come from the event's params.
        if (viewModel.screenState.value == DROP_OFF_SELECT_TIME && offerParams != null) {
            binding.apply {
                mtvStartPoint.text = viewModel.offerParams?.offer?.toNameOrEmpty
                tvAddressTitle.text = getString(R.string.app_dropoff_address)
                tvAddress.text = offerParams.dropOff?.address
                tvDateTitle.text = getString(R.string.my_trips_location_info_drop_off)
                tvDate.text = viewModel.offerParams?.destinationModel?.fullDateOrNullDropOff
                tvHoursTitle.text = getString(R.string.app_dropoff_opening_times)
                // A null from openingHours is shown as the closed text.
                tvHours.text = viewModel.openingHours(
                    location = offerParams.dropOff,
                    localDate = offerParams.dropOffDate,
                    isPickUp = false
                ) ?: getString(R.string.location_closed)
                mtvPickupTimeLabel.text = getString(R.string.app_dropoff_time)
                ivDeparture.setImageResource(R.drawable.ic_destination_new)
                vPathPickup.hide()
                ivDeparture.show()
                vPathDropOff.show()
                mbStart.text = getString(R.string.app_dropoff_cta)
                showPickupOrDropOffParams(offerParams = offerParams, isPickUp = false)
            }
        }
    }

    private fun showPickupDetails(timeSelection: TimeSelection?) {
        if (viewModel.screenState.value == PICKUP_SELECT_TIME) {
            // Builds params whose offer has earliestPickupTime set to the selected time, or to
            // null when there is no selection, so the opening hours and carousel reflect it.
            val offerParams = viewModel.offerParams?.copy(
                offer = viewModel.offerParams?.offer?.copy(earliestPickupTime = timeSelection?.time)
            )
            binding.apply {
                mtvStartPoint.text = offerParams?.offer?.fromNameOrEmpty
                tvAddressTitle.text = getString(R.string.app_pickup_address)
                tvAddress.text = offerParams?.pickup?.address
                tvDateTitle.text = getString(R.string.my_trips_location_info_pickup)
                tvDate.text = offerParams?.destinationModel?.fullDateOrNullPickUp
                tvHoursTitle.text = getString(R.string.app_pickup_opening_times)
                tvHours.text = viewModel.openingHours(
                    location = offerParams?.pickup,
                    localDate = offerParams?.pickupDate,
                    isPickUp = true
                ) ?: getString(R.string.location_closed)
                mtvPickupTimeLabel.text = getString(R.string.app_pickup_time)
                ivDeparture.setImageResource(R.drawable.ic_departure)
                vPathPickup.show()
                vPathDropOff.hide()
                mbStart.text = getString(R.string.app_pickup_cta)
                showPickupOrDropOffParams(offerParams = offerParams, isPickUp = true)
            }
        }
    }

    private fun showPickupOrDropOffParams(
        offerParams: OfferParams?,
        isPickUp: Boolean
    ) {
        // Null params leave the views as they were, with no time picker shown.
        if (offerParams != null) {
            with(binding) {
                showTimePicker(offerParams, isPickUp)
                mtvStartPoint.show()
                selectLocationGroup.hide()
            }
        }
    }

    private fun showTimePicker(
        offerParams: OfferParams,
        isPickUp: Boolean,
    ) = with(binding) {
        // The step chooses which date to use, and a missing date falls back to today.
        val selectedDate =
            if (isPickUp) offerParams.destinationModel.localDatePickup else
                offerParams.destinationModel.localDateDropoff

        val stepTimePickerParams = viewModel.stepTimePickerParams(
            date = selectedDate ?: LocalDate.now(),
            params = offerParams,
            isPickUp = isPickUp
        )
        // The carousel of an earlier day is dropped, so only this day's hours can be confirmed.
        hoursCarousel = null
        stepTimePickerParams?.let {
            // The carousel needs minTime no later than maxTime; an empty range shows the date-over
            // dialog instead, while null params build neither a carousel nor a dialog.
            if (stepTimePickerParams.minTime <= stepTimePickerParams.maxTime) {
                hoursCarousel = HoursCarousel(
                    stepTimePickerParams,
                    libItemsCarouselWidget.rvHours,
                    isPickUp
                ).also { it.setUp() }
            } else showDateOverError()
        }

        // The start button is enabled only when a carousel exists, which matches the condition for
        // confirmHoursSelection to do anything.
        if (hoursCarousel == null) {
            libItemsCarouselWidget.rvHours.hide()
            mbStart.disable()
        } else {
            libItemsCarouselWidget.rvHours.show()
            mbStart.enable()
        }
        mtvPickupTimeLabel.show()
    }

    /**
     * Builds the dialog with strings localized through the activity and shows it on the activity's
     * fragment manager, and OK pops this screen.
     */
    private fun showDateOverError() {
        val title: String =
            requireActivity().localizedString(R.string.options_error_date_over_title)
        val message: String =
            requireActivity().localizedString(R.string.options_error_date_over)
        val dialog = MessageDialog()
        dialog.setTitle(title)
        dialog.setMessage(message)
        dialog.setPositiveButton(android.R.string.ok) { navController.popBackStack() }
        dialog.show(
            requireActivity().supportFragmentManager,
            SelectLocationFragment::class.java.simpleName
        )
    }

    private fun onCancelClick(view: View) {
        navController.safeNavigate(SelectLocationFragmentDirections.actionCancelBooking())
    }

    /**
     * The steps of the screen; updateTitle, drawMarkers, the details renderers and
     * confirmHoursSelection branch on the current value.
     */
    enum class ScreenState(val title: Int? = null) {
        PICKUP_SELECT_TIME,
        DROP_OFF_SELECT_TIME
    }

    /**
     * Keys for the fragment results this screen sends and listens to, and for the bundle entry
     * that carries the destination model.
     */
    companion object {
        const val DESTINATION_MODEL = "DESTINATION_MODEL"
        const val NO_LOCATION_FOUND = "NO_LOCATION_FOUND"
        const val CLEAR_KEY = "CLEAR_KEY"
    }
}
