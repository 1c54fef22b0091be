/*
 * Collects free-text feedback after a trip is cancelled and then returns to the trips list. Every
 * way out goes through returnToTripsList: the cancel button, an onSubmit event or a
 * keyboardClose(true) event. That method publishes the trip id as a fragment result before it pops
 * the back stack. While the fragment is resumed, the window does not resize for the keyboard.
 */
package com.tornevio.presentation.components.trips.cancellation

import android.os.SystemClock
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentFeedbackFormBinding
import extensions.collectIn
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.util.LinkedHashMap

class FeedbackFormFragment : BaseFragment<CancellationViewModel>(R.layout.fragment_feedback_form, CancellationViewModel::class) {
	override val viewModel: CancellationViewModel by inject { parametersOf(args.id) }
	private val args: FeedbackFormFragmentArgs by navArgs()
	private val binding by viewBinding { fragment: FeedbackFormFragment -> FragmentFeedbackFormBinding.bind(fragment.requireView()) }

	override fun setupViews(): Unit = with(binding) {
		// Ignores taps repeated within 400 ms
		val cancelClicks = LinkedHashMap<Int, Long>()
		cancel.setOnClickListener { view ->
			val uptimeMillis = SystemClock.uptimeMillis()
			if (uptimeMillis - cancelClicks.getOrDefault(view.id, 0L) > 400L) {
				returnToTripsList()
			}
			cancelClicks[view.id] = uptimeMillis
		}

		val actionClicks = LinkedHashMap<Int, Long>()
		action.setOnClickListener { view ->
			val uptimeMillis = SystemClock.uptimeMillis()
			if (uptimeMillis - actionClicks.getOrDefault(view.id, 0L) > 400L) {
				// Empty input sends nothing and leaves the screen open. Whitespace-only text is
				// still sent.
				if (confirm.text.toString().length > 0) {
					viewModel.sendFeedback(confirm.text.toString())
				}
			}
			actionClicks[view.id] = uptimeMillis
		}
	}

	override fun observeEvents(): Unit = with(viewModel) {
		val scope = lifecycleScope
		scope.collectIn(onSubmit(), ::returnToTripsList)
		scope.collectIn(keyboardClose(true)) { returnToTripsList() }
	}

	override fun onResume() {
		super.onResume()
		activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
	}

	override fun onPause() {
		super.onPause()
		activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
	}

	/**
	 * The defaulted Unit parameter lets this method serve as a method reference for a Unit flow
	 * and also be called with no arguments. The result is set before the back stack is popped to
	 * nav_trips, and nav_trips itself is kept rather than removed.
	 */
	private fun returnToTripsList(unit: Unit = Unit) {
		setFragmentResult(
			"REQUEST_KEY",
			bundleOf(
				"REQUEST_KEY_RESULT" to args.id
			)
		)
		navController.popBackStack(R.id.nav_trips, false)
	}
}
