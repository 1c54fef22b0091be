/*
 * Shows a non-cancelable feedback dialog sized to 90% of the screen width, whose content area is
 * swapped between a text-feedback form, a rate/skip footer and a follow-up actions panel. Like
 * sends positive feedback and shows the footer; Dislike shows the form; Skip in the footer shows
 * the actions. The feedback view model is built with the booking id from the navigation arguments,
 * its loading and message streams go to the presenter, and a sent-feedback event closes the
 * dialog. Every close goes through setResultAndDismiss, which publishes an empty fragment result
 * under a request key.
 */
package com.tornevio.presentation.components.popup

import android.animation.LayoutTransition
import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.DialogActionsBinding
import com.tornevio.databinding.DialogFeedbackBinding
import com.tornevio.databinding.DialogFooterBinding
import com.tornevio.databinding.DialogPopupBinding
import extensions.consumeWithStoppedLifecycle
import extensions.getTextAfterChange
import links.LinkOpener
import reactivecircus.flowbinding.android.widget.afterTextChanges
import androidx.navigation.fragment.navArgs
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import feedback.FeedbackViewModel
import kotlinx.coroutines.flow.mapNotNull
import base.InfoDialog
import presenters.PopUpPresenter

class PopUpDialog : InfoDialog() {

    private val args: PopUpDialogArgs by navArgs()

    private val presenter by lazy { createPresenter() }

    private val binding: DialogPopupBinding by viewBinding(DialogPopupBinding::bind, R.id.container_pop_up)

    private val dialogWidth by lazy { computeDialogWidth() }

    private val feedbackViewModel: FeedbackViewModel by inject { createFeedbackParameters() }

    private val footerBinding by lazy { createFooterBinding() }
    private val feedbackBinding by lazy { createFeedbackBinding() }
    private val actionsBinding by lazy { createActionsBinding() }

    /**
     * Built lazily on the first Dislike tap, so the focus flags are cleared only once the text
     * form is actually needed.
     */
    private fun createFeedbackBinding(): DialogFeedbackBinding {
        val feedbackBinding =
            DialogFeedbackBinding.inflate(layoutInflater).apply {
                // Let the dialog window take focus so the keyboard can be used for the feedback input
                dialog?.window?.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                )
                // mapNotNull drops events without an editable, so Send stays enabled exactly while
                // the text is non-blank.
                lifecycleScope.consumeWithStoppedLifecycle(
                    tilFeedback.editText!!.afterTextChanges().mapNotNull { event -> event.editable?.isNotBlank() }
                ) {
                    btnSend.isEnabled = it
                }
                btnSend.setQuickClickListener {
                    // The text is sent with false, while Like sends no text with true.
                    feedbackViewModel.sendFeedback(tilFeedback.getTextAfterChange(), false)
                }
            }
        return feedbackBinding
    }

    private fun createFooterBinding(): DialogFooterBinding {
        val footerBinding =
            DialogFooterBinding.inflate(layoutInflater).apply {
                tvRateApp.setQuickClickListener {
                    // Opens the store page for this app's own package name.
                    LinkOpener.openUrl(requireContext(), "https://play.google.com/store/apps/details?id=${requireContext().packageName}")
                }
                tvSkip.setQuickClickListener {
                    setResultAndDismiss("FEEDBACK_DISMISS_KEY")
                }
            }
        return footerBinding
    }

    private fun createActionsBinding(): DialogActionsBinding {
        val actionsBinding =
            DialogActionsBinding.inflate(layoutInflater).apply {
                tvReturnTrip.setQuickClickListener {
                    setResultAndDismiss("RETURN_TRIP_KEY")
                }
                tvClose.setQuickClickListener {
                    setResultAndDismiss("FEEDBACK_DISMISS_KEY")
                }
            }
        return actionsBinding
    }

    /**
     * With a 1080-pixel-wide screen this gives 972; read once, when onCreateDialog sizes the
     * window.
     */
    private fun computeDialogWidth(): Int = (resources.displayMetrics.widthPixels * 0.90).toInt()

    private fun createPresenter() = PopUpPresenter(requireActivity())

    /**
     * The booking id becomes the view model's constructor parameter, so each booking gets feedback
     * sent for it.
     */
    private fun createFeedbackParameters() = parametersOf(args.bookingId)

    private fun setupClickListeners() {
        // Runs from onStart, so listeners are installed again each time the dialog is started.
        binding.run {
            ivClose.setQuickClickListener { setResultAndDismiss("FEEDBACK_DISMISS_KEY") }
            // Animates size changes of the content area when its child is swapped; this needs the
            // container to already have a LayoutTransition, or the call fails.
            contentContainer.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
            feedbackButtons.run {
                ivLike.setQuickClickListener {
                    feedbackViewModel.sendFeedback(null, true)
                    attachContent(binding, footerBinding)
                }
                ivDislike.setQuickClickListener { attachContent(binding, feedbackBinding) }
            }
            // Touching footerBinding here builds it, and this listener replaces the one set at
            // creation, so Skip shows the actions panel instead of dismissing.
            footerBinding.tvSkip.setQuickClickListener { attachContent(binding, actionsBinding) }
        }
    }

    private fun replaceContainerViews(container: DialogPopupBinding, content: ViewBinding) {
        container.contentContainer.run {
            // Clearing first keeps only one content view, and detaches a previous root so the same
            // binding can be added again without a second-parent error.
            removeAllViews()
            addView(content.root)
        }
    }

    private fun attachContent(container: DialogPopupBinding, content: ViewBinding) {
        replaceContainerViews(container, content)
    }

    private fun observeViewModel() {
        lifecycleScope.run {
            consumeWithStoppedLifecycle(feedbackViewModel.loading, presenter::showLoading)
            consumeWithStoppedLifecycle(feedbackViewModel.message.flow, presenter::showMessage)
            consumeWithStoppedLifecycle(feedbackViewModel.feedbackSent.flow) {
                setResultAndDismiss("FEEDBACK_DISMISS_KEY")
            }
        }
    }

    private fun setResultAndDismiss(requestKey: String) {
        // Dismisses first, then delivers an empty bundle; listeners tell the outcome apart only by
        // the request key.
        dismiss()
        setFragmentResult(requestKey, bundleOf())
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        setupClickListeners()
        observeViewModel()
    }

    /**
     * Back and outside taps are disabled, so the dialog closes only through its buttons or a
     * sent-feedback event.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog = MaterialAlertDialogBuilder(requireContext()).setView(R.layout.dialog_popup).create().apply {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.let {
            it.setBackgroundDrawableResource(R.drawable.bg_cancel_form)
            it.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    // Ignores a click that comes within the interval after the previous click on the same view
    private inline fun <reified T : View> T.setQuickClickListener(
        interval: Long = 400L,
        crossinline action: (T) -> Unit
    ) {
        // Keyed by view id and created per call, so each view keeps its own last-click time.
        val lastClickTimes = LinkedHashMap<Int, Long>()
        setOnClickListener { view ->
            val uptimeMillis = SystemClock.uptimeMillis()
            // Clicks at 1000, 1300 and 1800 ms: the first fires, the second is ignored (300 ≤
            // 400), the third fires (500 > 400).
            if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > interval) {
                action(view as T)
            }
            // The time is stored even for ignored clicks, so steady rapid tapping keeps being
            // suppressed.
            lastClickTimes[view.id] = uptimeMillis
        }
    }

    companion object
}
