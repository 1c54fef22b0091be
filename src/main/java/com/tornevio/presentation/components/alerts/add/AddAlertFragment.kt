/*
 * This fragment lets the user set a departure and a destination and submit them as an alert,
 * prefilled from the navigation arguments when a destination is passed in. A submit click is
 * debounced and then checked; if either endpoint is empty, a tooltip is shown instead of calling
 * viewModel.submit. When the view model reports a created alert, a success action dialog opens.
 * Its result comes back through a fragment result listener, which leaves this screen and then
 * routes by sourceScreenId. Each emission of destinationOwner's type flow opens the destination
 * picker.
 */
package com.tornevio.presentation.components.alerts.add

import addalert.AddAlertViewModel
import analytics.Analytics
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentAddAlertBinding
import com.tornevio.presentation.common.action.dialog.ActionDialogParams
import com.tornevio.presentation.type.DestinationKey
import config.ConfigInstaller
import config.HostConfig
import com.tornevio.presentation.utils.helper.destination.DestinationHelper
import extensions.collectIn
import extensions.safeNavigate
import tooltip.TooltipConfig
import tooltip.TooltipController

class AddAlertFragment :
    BaseFragment<AddAlertViewModel>(
        R.layout.fragment_add_alert,
        AddAlertViewModel::class,
    ) {
    /**
     * Provides sourceScreenId for routing after the dialog and an optional destination for
     * prefilling the view.
     */
    private val args: AddAlertFragmentArgs by navArgs()

    private val binding: FragmentAddAlertBinding by viewBinding(FragmentAddAlertBinding::bind)
    /**
     * Uses the same DestinationKey.ADD_ALERT that is sent when navigating to the picker from the
     * type flow.
     */
    private val destinationOwner = DestinationHelper(this, DestinationKey.ADD_ALERT)
    private val messageDisplayer = TooltipController(this, TooltipConfig.Builder().build())

    init {
        ConfigInstaller(this, HostConfig.build { setEnabled(true) })
    }

    private fun submitAlert() {
        // The model is used only when both its departure and its destination are non-empty.
        val destination =
            binding.destinationView.model
                .takeIf { it.departure.isNotEmpty() && it.destination.isNotEmpty() }
                ?: run {
                    messageDisplayer.show(getString(R.string.add_departure_and_destination))
                    // This return leaves submitAlert itself, so nothing is submitted unless the
                    // departure and the destination are both non-empty.
                    return
                }

        // The checkbox state is read at submit time and passed along with the validated
        // destination.
        viewModel.submit(destination, binding.checkbox.isChecked)
    }

    /**
     * Both parameters are ignored, so every result from the dialog leads to the same navigation.
     */
    private fun handleDialogResult(
        requestKey: String,
        bundle: Bundle,
    ) {
        // This pop runs in every case, so in the else branch a second pop follows and two entries
        // leave the back stack.
        navController.popBackStack()

        // Id of the screen this one was opened from
        when (args.sourceScreenId) {
            "2131297284" -> {
                navController.safeNavigate(AddAlertFragmentDirections.toAlerts())
            }
            "2131297293" -> {
                navController.safeNavigate(AddAlertFragmentDirections.toRoute())
            }
            else -> navController.popBackStack()
        }
    }

    override fun initViewModel() {
        with(lifecycleScope) {
            // Every type emitted by the helper opens the picker again, tagged with this screen's
            // key.
            collectIn(destinationOwner.typeFlow.flow) {
                navController.safeNavigate(AddAlertFragmentDirections.toDestination(it, DestinationKey.ADD_ALERT))
            }

            // Each creation opens the dialog, and its result returns to handleDialogResult through
            // "ACTION_DIALOG_REQUEST_KEY".
            collectIn(viewModel.alertCreated.flow) {
                navController.safeNavigate(
                    AddAlertFragmentDirections.actionDialog(
                        ActionDialogParams(
                            R.string.add_alert_success_title,
                            R.string.add_alert_success_title_text,
                            R.string.add_alert_success_cta,
                        ),
                    ),
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged in onCreate, so it fires again whenever the fragment is recreated.
        Analytics.instance.logEvent(requireContext(), "add_route_alert")
        // Registered in onCreate so the listener exists before the dialog can deliver its result.
        setFragmentResultListener("ACTION_DIALOG_REQUEST_KEY", ::handleDialogResult)
    }

    override fun setupViews() {
        with(binding) {
            val destination = args.destination
            // With no destination argument, the view keeps whatever it already shows.
            if (destination != null) {
                destinationView.setDeparture(
                    destination.departure,
                    destination.departureId,
                )
                destinationView.setDestination(
                    destination.destination,
                    destination.destinationId,
                )
            }
            // Ignores clicks that come within 400 ms of the previous one
            val lastClickTimes = LinkedHashMap<Int, Long>()
            // The map is created on each setupViews call, so the click timing starts over when the
            // views are rebuilt.
            submitButton.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                // With no stored time the default is 0, so a first click at uptime 5000 passes,
                // while a click at 5300 gives 300 and is skipped.
                if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                    submitAlert()
                }
                // The time is stored even for skipped clicks, so clicks at 5300 and then 5650 are
                // both skipped, since each comes within 400 ms of the one before.
                lastClickTimes[view.id] = uptimeMillis
            }
        }
    }
}
