/*
 * Shows a bottom sheet whose content view reports four actions, each wired here to one step:
 * navigate to onboarding, dismiss, or open a web page in an external viewer. Listeners are
 * attached in setupListeners through the view binding. When the sheet starts, the dim behind its
 * dialog is removed.
 */
package com.tornevio.presentation.components.learnMore

import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import androidx.navigation.fragment.findNavController
import com.tornevio.R
import base.BaseBottomSheetFragment
import by.kirich1409.viewbindingdelegate.internal.emptyVbCallback
import by.kirich1409.viewbindingdelegate.viewBinding
import extensions.safeNavigate
import java.util.Locale

class LearnMoreBottomSheetFragment : BaseBottomSheetFragment(R.layout.dialog_learn_more_bottom_sheet) {

    /**
     * The binding is built by LearnMoreBindingFactory from the fragment's root view, so it is only
     * usable while that view exists.
     */
    private val binding by viewBinding(LearnMoreBindingFactory(), emptyVbCallback())
    private val navController by lazy { findNavController() }

    /**
     * A getter rather than a stored value, so the locale is read at each click. A "de" language
     * picks the first link, and any other language picks the second.
     */
    private val videoUrl: String
        get() = if (Locale.getDefault().language.equals("de")) {
            "https://www.youtube.com/watch?v=L2bQIRehwL0"
        } else {
            "https://www.youtube.com/watch?v=RWwg5TgSFk8"
        }

    private fun openOnboarding(){
        navController.safeNavigate(LearnMoreBottomSheetFragmentDirections.toOnboarding())
    }

    private fun closeSheet(){
        dismiss()
    }

    private fun openFaq() {
        openUrl("https://www.rentals.example/help")
    }

    private fun openVideo() {
        openUrl(videoUrl)
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Each lambda is stored on the sheet content view, which calls it when its matching element is
     * tapped.
     */
    override fun setupListeners() {
        with (binding.sheetContent) {
            onboardingListener = { openOnboarding() }
            closeListener = { closeSheet() }
            onFaqClickListener = { openFaq() }
            onVideoClickListener = { openVideo() }
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs after super.onStart so the dialog's window is in place. Clearing the flag leaves
        // the screen behind the sheet undimmed. A null dialog or window skips the call.
        dialog?.window?.clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    companion object
}
