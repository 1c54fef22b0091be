/*
 * Shows one trip passed in through navigation arguments: a road description, the pickup and
 * dropoff locations, and a start button that opens a route between the two points. Construction
 * installs a host config. setupViews then reads the trip from the arguments and binds it, and the
 * button's listener keeps its own tap times so it can drop taps that come too soon.
 */
package com.tornevio.presentation.components.trips.location.info

import android.os.SystemClock
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentLocationInfoBinding
import com.tornevio.domain.model.TripModel
import config.ConfigInstaller
import config.HostConfig
import extensions.openRoute
import extensions.setVisible
import locationinfo.LocationInfoViewModel

class LocationInfoFragment : BaseFragment<LocationInfoViewModel>(R.layout.fragment_location_info, LocationInfoViewModel::class) {
    private val binding by viewBinding(FragmentLocationInfoBinding::bind)
    private val args by navArgs<LocationInfoFragmentArgs>()

    /**
     * This runs when the fragment is constructed, before any view exists, so the config with
     * enabled set is built and handed over with this fragment straight away.
     */
    init {
        val builder = HostConfig.Builder()
        builder.setEnabled(true)
        // The installer is created for its side effects only
        ConfigInstaller(this, builder.build())
    }

    override fun setupViews() {
        with(binding) {
            // Get trip info data
            val trip: TripModel = args.getTripInfo()
            // Description
            roadDescription.text = trip.roadDescription
            pickup.bindLocation(trip.pickup, trip.pickupDate, false)
            dropoff.bindLocation(trip.dropoff, trip.dropoffDay, true)
            // The start button is visible only for a new trip.
            mbStart.setVisible(trip.isNewTrip)
            // Ignores clicks that follow the previous one within 400 ms
            val lastClickTimes = LinkedHashMap<Int, Long>()
            mbStart.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                // The stored time is updated on every tap, ignored ones included, so steady quick
                // tapping stays blocked. For taps at 1000, 1300 and 1800 ms: the first passes
                // against the 0 default, 1300 is dropped (300 ms gap), and 1800 passes (500 ms
                // after 1300).
                if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                    // Navigate to location
                    if (trip.pickup.latLng != null && trip.dropoff.latLng != null) {
                        openRoute(
                            this@LocationInfoFragment,
                            trip.pickup.latitude!!,
                            trip.pickup.longitude!!,
                            trip.dropoff.latitude!!,
                            trip.dropoff.longitude!!,
                        )
                    }
                }
                // The map is local to setupViews, so its times start empty each time the views are
                // set up.
                lastClickTimes[view.id] = uptimeMillis
            }
        }
    }
}
