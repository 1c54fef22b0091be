/*
 * Shows the user's alerts in a list fed by the view model and reloads them each time the screen
 * resumes. observeState pushes each emission of viewModel.alerts into the adapter. setupViews
 * wires the list, the back icon and the add button. Tapping a row opens its details, and the
 * action button opens alert creation.
 */
package com.tornevio.presentation.components.alerts.my

import adapters.AlertsAdapter
import android.os.SystemClock
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentAlertsBinding
import extensions.addDivider
import extensions.collectIn
import extensions.safeNavigate
import viewmodels.AlertsViewModel

class AlertsFragment : BaseFragment<AlertsViewModel>(
    layoutId = R.layout.fragment_alerts,
    viewModelClass = AlertsViewModel::class
) {

    private val binding by viewBinding(FragmentAlertsBinding::bind)
    /**
     * The tapped alert is passed as the navigation argument to the details screen.
     */
    private val adapter = AlertsAdapter { alert ->
        navController().safeNavigate(AlertsFragmentDirections.actionAlertsToAlertDetails(alert))
    }

    /**
     * Lazy because resources are only reachable once the fragment is attached; the one value is
     * passed twice to addDivider.
     */
    private val spacing: Int by lazy {
        resources.getDimensionPixelSize(R.dimen._16sdp)
    }

    override fun observeState() {
        lifecycleScope.collectIn(viewModel.alerts, adapter::notifyItems)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list refreshes after coming back from the details or
        // creation screens.
        viewModel.loadAlerts()

    }
    override fun setupViews() {
        binding.apply {
            rvMyAlerts.adapter = adapter
            rvMyAlerts.addDivider(
                ResourcesCompat.getDrawable(resources, R.drawable.divider, context?.theme), spacing, spacing
            )
            // Ignores repeated clicks on the same view within 400 ms
            val navigationIconClicks = LinkedHashMap<Int, Long>()
            navigationIcon.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                if (uptimeMillis - navigationIconClicks.getOrDefault(view.id, 0L) > 400L) {
                    navController().popBackStack()
                }
                // The time is stored even for ignored clicks, so taps 300 ms and then 350 ms after
                // an accepted one at 1000 are both dropped.
                navigationIconClicks[view.id] = uptimeMillis
            }

            title.text = resources.getString(R.string.manage_my_alerts_title)
            action.setImageResource(R.drawable.ic_add_alert)
            // Ignores repeated clicks on the same view within 400 ms
            val actionClicks = LinkedHashMap<Int, Long>()
            action.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                if (uptimeMillis - actionClicks.getOrDefault(view.id, 0L) > 400L) {
                    navController().safeNavigate(AlertsFragmentDirections.actionAlertsToCreateAlert())
                }
                actionClicks[view.id] = uptimeMillis
            }

        }
    }


}
