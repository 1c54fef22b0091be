/*
 * Shows a list of notifications from the view model's flow, with an empty-state view when the list
 * is empty. Tapping an item sends its route to the home screen as a DestinationModel bundle. Two
 * header controls navigate to the same action through click listeners that drop repeat taps within
 * a time window. setupViews wires the views, and observeViewModel keeps the list and visibility in
 * step with each emitted list.
 */
package com.tornevio.presentation.components.notifications

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.tornevio.R
import com.tornevio.domain.model.NotificationModel
import com.tornevio.presentation.components.home.HomeFragment
import com.tornevio.presentation.ui.destination.DestinationModel
import extensions.collectIn
import extensions.safeNavigate
import extensions.setVisible
import extensions.setupToolbar
import dates.DateFormatter
import by.kirich1409.viewbindingdelegate.viewBinding
import by.kirich1409.viewbindingdelegate.internal.emptyVbCallback
import adapters.NotificationsAdapter
import base.BaseFragment

class NotificationsFragment :
    BaseFragment<NotificationsViewModel>(R.layout.fragment_notification, NotificationsViewModel::class) {

    private val binding by viewBinding(NotificationsBindingFactory(), emptyVbCallback())
    private val dateFormatter = DateFormatter()
    /**
     * Lazy, so the adapter and its callback into this fragment are created on first use in
     * setupViews.
     */
    private val adapter by lazy {
        NotificationsAdapter(
            navigateToNewSearch = NotificationNavigationRef(this),
            dateFormatter = dateFormatter
        )
    }

    override fun setupViews() {

        with(binding.rvNotifications) {
            setHasFixedSize(true)
            adapter = this@NotificationsFragment.adapter
        }

        binding.toolbar.setupToolbar()

        with(binding.newTripView) {
            // Each listener gets its own default map, so repeat taps are tracked per listener and
            // per view id.
            setOnClickListener(NavigateClickListener(interval = 400, view = this, fragment = this@NotificationsFragment))
        }
        with(binding.newTripText) { text = this@NotificationsFragment.resources.getString(com.tornevio.R.string.new_trips)  }
        with(binding.alertButton) {
            setImageResource(com.tornevio.R.drawable.ic_add_alert)
            setOnClickListener(ThrottledClickListener(interval = 400, view = this, fragment = this@NotificationsFragment))
        }
    }

    override fun observeViewModel() {
        // The collector lambda captures this local copy rather than reading the delegate on each
        // emission.
        val binding = binding
        viewLifecycleOwner.lifecycleScope.collectIn(viewModel.getNotificationsFlow()) { items: List<NotificationModel> ->
            binding.vEmptyList.setVisible(items.isEmpty())
            binding.rvNotifications.setVisible(items.isNotEmpty())

            adapter.submitItems(items)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Null place names become empty strings, while ids and coordinates are passed through
     * unchanged.
     */
    private fun navigateToHomeScreen(model: NotificationModel) {
        findNavController().navigate(
            R.id.nav_home,
            HomeFragment.toBundle(
                DestinationModel(
                    departureId = model.fromId,
                    departure = model.fromName.orEmpty(),
                    departureLatitude = model.fromLatitude,
                    departureLongitude = model.fromLongitude,
                    destinationId = model.toId,
                    destination = model.toName.orEmpty(),
                    destinationLatitude = model.toLatitude,
                    destinationLongitude = model.toLongitude
                )
            )
        )
    }

    /**
     * Passed to the adapter as its item callback. Being nested, it can reach the private
     * navigateToHomeScreen.
     */
    internal class NotificationNavigationRef(private val fragment: NotificationsFragment) :
        (NotificationModel) -> Unit {
        override fun invoke(model: NotificationModel) {
            fragment.navigateToHomeScreen(model)
        }
    }

    // Ignores clicks on the same view that come within [interval] ms of the previous one.
    class NavigateClickListener(
        private val map: MutableMap<Int, Long> = mutableMapOf(),
        private val interval: Long = 400,
        private val view: View,
        private val fragment: NotificationsFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = SystemClock.uptimeMillis()
            val lastClickTime = map.getOrDefault(v.id, 0L)
            // The first tap compares against 0, so it passes once uptime exceeds the interval.
            // Example: with taps at 1000 and 1300, the gap is 300, which is not above 400, so the
            // second tap is ignored.
            if ((currentTime - lastClickTime) > interval) {
                fragment.navController.safeNavigate(
                    NotificationsFragmentDirections.action("2131297293")
                )
            }
            // The time is stored even for ignored taps, so the window restarts. Continuing the
            // example, a tap at 1750 is 450 after 1300 and navigates.
            map[v.id] = currentTime
        }
    }

    // Ignores clicks on the same view that come within [interval] ms of the previous one.
    class ThrottledClickListener(
        private val map: MutableMap<Int, Long> = mutableMapOf(),
        private val interval: Long = 400,
        private val view: View,
        private val fragment: NotificationsFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = SystemClock.uptimeMillis()
            val lastClickTime = map.getOrDefault(v.id, 0L)
            if ((currentTime - lastClickTime) > interval) {
                fragment.navController.navigate(
                    NotificationsFragmentDirections.action("2131297293")
                )
            }
            // Stored on every tap, so a steady run of taps closer together than the interval never
            // navigates.
            map[v.id] = currentTime
        }
    }
}
