/*
 * Shows a trip's cancellation screen and asks for confirmation before cancelling. Both the view
 * model and the navigation arguments are keyed by the trip id from args. A tap on the
 * call-to-action opens a warning dialog whose primary action calls cancelTrip. Each onCancel event
 * then moves to the feedback form for the same trip.
 */
package com.tornevio.presentation.components.trips.cancellation

import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentCancellationBinding
import com.tornevio.presentation.components.trips.payment.PaymentDialogFactory
import config.ConfigInstaller
import config.HostConfig
import extensions.collectIn
import extensions.safeNavigate
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.util.LinkedHashMap

class CancellationFragment : BaseFragment<CancellationViewModel>(R.layout.fragment_cancellation, CancellationViewModel::class) {
	/**
	 * Both delegates are lazy, so args is read only when the view model is first used, even though
	 * args is declared below.
	 */
	override val viewModel: CancellationViewModel by inject { parametersOf(args.id) }
	private val args: CancellationFragmentArgs by navArgs()
	private val binding by viewBinding { fragment: CancellationFragment -> FragmentCancellationBinding.bind(fragment.requireView()) }

	init {
		// Attaches the screen configuration to this fragment
		ConfigInstaller(this, HostConfig.Builder().apply { setEnabled(true) }.build())
	}

	override fun setupViews(): Unit = with(binding) {
		cta.text = getString(R.string.cancellation_cta)

		// Ignores taps repeated within 400 ms
		val lastClicks = LinkedHashMap<Int, Long>()
		cta.setOnClickListener { view ->
			val uptimeMillis = SystemClock.uptimeMillis()
			if (uptimeMillis - lastClicks.getOrDefault(view.id, 0L) > 400L) {
				val dialog = PaymentDialogFactory.create(
					title = R.string.cancellation_confirmation,
					text = R.string.cancellation_confirmation_text,
					buttonText = R.string.cancellation_confirmation_cta,
					icon = R.drawable.ic_success,
					isWarningTheme = true,
					primaryAction = { viewModel.cancelTrip() }
				)
				dialog.show(childFragmentManager)
			}
			// The time is stored on every tap, ignored ones included. With taps at 1000, 1300 and
			// 1650 ms, only the first opens the dialog, because each later gap is under 400 ms.
			lastClicks[view.id] = uptimeMillis
		}

		description.text = resources.getString(viewModel.cancellationText(args.time))
	}

	override fun observeEvents(): Unit = with(viewModel) {
		lifecycleScope.collectIn(onCancel(), ::showForm)
	}

	private fun showForm(changed: Unit) {
		navController.safeNavigate(CancellationFragmentDirections.feedbackForm(args.id))
	}
}
