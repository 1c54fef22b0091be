/*
 * Shows one trip's details: a route view, a documentation entry, a canceled-trip notice and a
 * three-column grid of extra items. The injected view model drives the screen: tripModel emissions
 * go to displayDetails, itemsList emissions feed the adapter, and onResume asks for a refresh each
 * time the screen comes back. Tapping a grid item goes through navigateToDetailExtra, which picks
 * a destination from the item's string resource id. A navigation event from the view model instead
 * posts the current trip id as a fragment result and pops back.
 */
package com.tornevio.presentation.components.trips.detail

import android.os.SystemClock
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentTripDetailBinding
import com.tornevio.domain.model.TripModel
import com.tornevio.domain.type.TripStatus
import com.tornevio.domain.type.TripType
import config.ConfigInstaller
import config.HostConfig
import decoration.GridSpacingItemDecoration
import extensions.collectIn
import extensions.hide
import extensions.safeNavigate
import extensions.show
import org.koin.android.ext.android.inject

internal class TripDetailFragment : BaseFragment<TripDetailViewModel>(
    R.layout.fragment_trip_detail,
    TripDetailViewModel::class
) {

    private val binding by viewBinding(FragmentTripDetailBinding::bind)

    override val viewModel: TripDetailViewModel by inject()
    /**
     * The adapter is held by the fragment rather than the view, so a recreated view reattaches the
     * same adapter. Its click callback passes a string resource id to navigateToDetailExtra.
     */
    private val itemsAdapter by lazy { TripAdapter(::navigateToDetailExtra) }

    init {
        ConfigInstaller(this, HostConfig.Builder().apply { setEnabled(true) }.build())
    }

    override fun setupViews() {
        binding.apply {
            recyclerView.apply {
                // Keep this column count equal to the decoration's spanCount, or the spacing is
                // worked out for the wrong number of columns.
                layoutManager = GridLayoutManager(requireContext(), 3)
                addItemDecoration(
                    GridSpacingItemDecoration(
                        spanCount = 3,
                        spacing = resources.getDimensionPixelSize(R.dimen._8sdp)
                    )
                )
                adapter = itemsAdapter
                setHasFixedSize(true)
            }

            // These run once before any trip is loaded, so the documentation click listener exists
            // from the start. displayDetails runs both again for each loaded trip.
            updateDocumentation()
            updateCanceledInfo()
        }
    }

    override fun onResume() {
        // The refresh is requested on every resume, including returns from the screens opened by
        // navigateToDetailExtra.
        viewModel.refreshScreen()
        super.onResume()
    }

    override fun observeData() {
        lifecycleScope.run {
            collectIn(viewModel.tripModel, ::displayDetails)
            collectIn(viewModel.itemsList, itemsAdapter::notifyItems)
        }
    }

    override fun observeEvents() {
        lifecycleScope.collectIn(viewModel.navigationEvents) {
            // The result carries the current trip id, or null when no trip is loaded. It is set
            // before popBackStack, while this fragment is still on the back stack.
            setFragmentResult(
                "REQUEST_KEY",
                bundleOf(
                    "REQUEST_KEY_RESULT" to viewModel.tripModel.value?.id
                )
            )

            navController.popBackStack()
        }
    }

    /**
     * This is false while no trip is loaded, because the status is then null.
     */
    private fun isCanceledPast(): Boolean =
        viewModel.tripType == TripType.PAST && viewModel.tripModel.value?.status == TripStatus.CANCELED

    private fun displayDetails(tripModel: TripModel?) {
        binding.tripPathView.run {
            // A null trip returns from displayDetails here and skips both updates below, so the
            // documentation and canceled views keep their previous state.
            setData(tripModel ?: return)
        }
        updateDocumentation()
        updateCanceledInfo()
    }

    private fun updateDocumentation() = binding.tripDocumentationView.run {
        setView(viewModel.tripModel.value?.documentationDone)
        // The map is created anew on each call and the listener is replaced, so every trip update
        // also resets the double-click guard.
        val lastClickTimes = LinkedHashMap<Int, Long>()
        setOnClickListener { view ->
            val uptimeMillis = SystemClock.uptimeMillis()
            // Ignores repeated clicks within 400 ms.
            if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                navController.safeNavigate(TripDetailFragmentDirections.actionToDocumentation())
            }
            // The click time is stored even for ignored clicks. Taps at t, t+300 and t+600 ms
            // therefore navigate only once, because each gap is 300 ms.
            lastClickTimes[view.id] = uptimeMillis
        }
    }

    private fun updateCanceledInfo() {
        // Checked during setup and again for each loaded trip, so a trip that loads later shows
        // the notice too.
        if (isCanceledPast()) {
            binding.infoCanceled.show()
        } else {
            binding.infoCanceled.hide()
        }
    }

    /**
     * Destinations that need trip data return without navigating while no trip is loaded, and
     * unknown ids give null, which the elvis after the when also turns into a return. Contact is
     * the one destination that is passed a trip that may still be null.
     */
    private fun navigateToDetailExtra(@StringRes extraId: Int) {
        val action = when (extraId) {
            R.string.my_account_trip_contact -> TripDetailFragmentDirections.actionToContact(
                extraId,
                viewModel.tripModel.value
            )

            R.string.my_account_trip_payment -> {
                val tripId = viewModel.tripModel.value?.id ?: return
                TripDetailFragmentDirections.actionToPayment(tripId)
            }

            R.string.my_account_trip_cancellation -> {
                val tripModel = viewModel.tripModel.value ?: return
                TripDetailFragmentDirections.actionToCancellation(tripModel.id, tripModel.pickupDay.toString())
            }

            R.string.my_account_trip_during_the_rental -> TripDetailFragmentDirections.actionToDuringTheRental()

            R.string.my_account_trip_details_voucher -> {
                val tripId = viewModel.tripModel.value?.id ?: return
                TripDetailFragmentDirections.actionToVoucher(tripId)
            }

            R.string.my_account_trip_deductible -> {
                val tripId = viewModel.tripModel.value?.id ?: return
                TripDetailFragmentDirections.actionToDeductible(tripId)
            }

            R.string.my_account_trip_fuel_extras -> {
                val tripModel = viewModel.tripModel.value ?: return
                TripDetailFragmentDirections.actionToFuelExtras(tripModel)
            }

            R.string.my_account_trip_vehicle_info -> {
                val tripId = viewModel.tripModel.value?.id ?: return
                TripDetailFragmentDirections.actionToVehicleInfo(tripId)
            }

            R.string.my_account_trip_details_locations -> {
                val tripModel = viewModel.tripModel.value ?: return
                TripDetailFragmentDirections.actionToLocations(tripModel)
            }

            R.string.my_account_trip_terms -> TripDetailFragmentDirections.actionToTerms()

            else -> null
        } ?: return

        navController.safeNavigate(action)
    }

}
