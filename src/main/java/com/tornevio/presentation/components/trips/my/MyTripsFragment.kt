/*
 * Lists the user's trips with swipe-to-refresh, and switches to an empty view that leads to adding
 * a trip when the list has none. setupViews wires up the list, toolbar, empty view and refresh.
 * observeState pushes each non-null list from the view model into the adapter. Tapping a real trip
 * selects it in the view model and then opens its detail. Reloads come either from a swipe or from
 * a fragment result under REQUEST_KEY.
 */
package com.tornevio.presentation.components.trips.my

import adapters.TripsAdapter
import android.os.Bundle
import android.view.View
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentMyTripsBinding
import extensions.collectIn
import extensions.isPlaceholder
import extensions.safeNavigate
import extensions.setVisible
import extensions.setupToolbar
import items.TripListItem
import kotlinx.coroutines.flow.filterNotNull
import mytrips.TripsViewModel

class MyTripsFragment : BaseFragment<TripsViewModel>(R.layout.fragment_my_trips, TripsViewModel::class),
    SwipeRefreshLayout.OnRefreshListener {

    private val binding by viewBinding(FragmentMyTripsBinding::bind)

    /**
     * The adapter is built on first use in setupViews and kept for the fragment's lifetime, so the
     * same instance is reattached when the view is recreated.
     */
    private val adapter: TripsAdapter by lazy { createAdapter() }

    override fun setupViews() {
        with(binding) {
            with(rvTrips) {
                setHasFixedSize(true)
                adapter = this@MyTripsFragment.adapter
            }
            toolbar.setupToolbar()
            tvSummaryTitle.text = resources.getString(R.string.my_trips_summary_title)
            vEmptyList.setDebouncedClickAction {
                navController.safeNavigate(MyTripsFragmentDirections.toAddTrip())
            }
            swipeRefresh.setOnRefreshListener(this@MyTripsFragment)
        }
    }

    private fun createAdapter(): TripsAdapter {
        return TripsAdapter { tripItem: TripListItem.Trip ->
            if (!isPlaceholder(tripItem.trip)) {
                val model = viewModel.currentTrip
                // A trip is selected only when nothing is selected yet or a different id is
                // selected. Tapping the current trip again navigates without selecting it again.
                if (model == null || model.id != tripItem.trip.id) {
                    viewModel.selectTrip(tripItem.trip)
                }
                navController.safeNavigate(MyTripsFragmentDirections.toTripDetail())
            }
        }
    }

    override fun observeState() {
        with(binding) {
            // Null states are filtered out, so the empty view only appears for a real empty list.
            lifecycleScope.collectIn(viewModel.trips.filterNotNull()) { trips ->
                // Items
                rvTrips.setVisible(trips.isNotEmpty())
                vEmptyList.setVisible(trips.isEmpty())
                adapter.submitList(trips)
                // The spinner is cleared on every emission, whether or not a swipe started the
                // load.
                swipeRefresh.isRefreshing = false
            }
        }
    }

    override fun onRefresh() {
        // This passes false, while the fragment result listener calls refresh with its default
        // argument.
        viewModel.refresh(false)
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is registered in onCreate, so there is one listener per fragment instance rather
        // than one per view.
        setFragmentResultListener("REQUEST_KEY") { _, _ -> viewModel.refresh() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
