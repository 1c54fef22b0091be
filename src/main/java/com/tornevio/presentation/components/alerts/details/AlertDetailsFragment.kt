/*
 * This fragment shows an alert passed in the navigation arguments, with its offer and an
 * email-notification switch, and lets the user delete it. The view model is built from args.alert.
 * Its alert flow drives notifyUiState, while user changes to the switch flow back through
 * updateEmailNotification. Deleting takes three steps: a debounced click opens a confirmation
 * dialog, a positive result calls deleteAlert, and the alertDeleted event pops the back stack.
 */
package com.tornevio.presentation.components.alerts.details

import alertdetails.AlertDetailsViewModel
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentAlertDetailsBinding
import com.tornevio.domain.model.Alert
import com.tornevio.presentation.common.action.dialog.ActionDialogParams
import config.ConfigInstaller
import config.HostConfig
import extensions.collectIn
import extensions.safeNavigate
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import timber.log.Timber
import reactivecircus.flowbinding.android.widget.checkedChanges

class AlertDetailsFragment : BaseFragment<AlertDetailsViewModel>(
    R.layout.fragment_alert_details,
    AlertDetailsViewModel::class,
) {
    private val binding: FragmentAlertDetailsBinding by viewBinding(FragmentAlertDetailsBinding::bind)
    /**
     * Both inject and navArgs resolve lazily, so args.alert is first read when the view model is
     * first used, once the arguments are attached.
     */
    override val viewModel: AlertDetailsViewModel by inject {
        parametersOf(args.alert)
    }

    private val args: AlertDetailsFragmentArgs by navArgs()

    init {
        ConfigInstaller(this, HostConfig.build { setEnabled(true) })
    }

    private fun notifyUiState(alert: Alert) {
        // The offer comes from the navigation argument, not from the alert parameter, so later
        // alert emissions do not change it.
        val offer = args.alert.offer
        Timber.d("Offer: $offer")
        binding.offerView.setData(offer)

        // The switch is written only when it differs from the alert's isNotify value.
        if (binding.swNotifyViaEmail.isChecked != alert.isNotify) {
            binding.swNotifyViaEmail.isChecked = alert.isNotify
        }
    }

    override fun initViewModel() {
        with(lifecycleScope) {
            collectIn(viewModel.alertDeleted.flow) {
                // The details and the confirmation above them, whether or not it has closed yet.
                findNavController().popBackStack(R.id.nav_alert_details, true)
            }
        }
    }

    override fun observeState() {
        with(lifecycleScope) {
            collectIn(viewModel.alert, ::notifyUiState)
            // skipInitialValue drops the state emitted on subscription, so only later changes
            // reach the view model.
            collectIn(binding.swNotifyViaEmail.checkedChanges().skipInitialValue(), viewModel::updateEmailNotification)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFragmentResultListener("ACTION_DIALOG_REQUEST_KEY") { _, bundle ->
            if (bundle.getBoolean("ACTION_DIALOG_RESULT_KEY", false)) {
                viewModel.deleteAlert()
            }
        }
    }

    override fun setupViews() {
        with(binding) {
            // Ignores clicks that come within 400 ms of the previous one
            val lastClickTimes = LinkedHashMap<Int, Long>()
            // The debounce works the same way as on the add screen, with a map local to this
            // setupViews call.
            deleteButton.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                    navController.safeNavigate(
                        AlertDetailsFragmentDirections.actionDialog(
                            ActionDialogParams(
                                R.string.Alert_DeleteAlert,
                                R.string.Alert_SureDeleteAlert,
                                R.string.confirm,
                            ),
                        ),
                    )
                }
                // Updated even for skipped clicks, so rapid repeated taps keep being ignored and
                // cannot stack confirmation dialogs.
                lastClickTimes[view.id] = uptimeMillis
            }
        }
    }
}
