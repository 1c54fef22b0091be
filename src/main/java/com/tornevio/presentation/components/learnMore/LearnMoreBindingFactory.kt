/*
 * Builds the learn-more sheet's view binding from the fragment's existing root view, so it must
 * run only after that view exists.
 */
package com.tornevio.presentation.components.learnMore

import androidx.fragment.app.Fragment
import com.tornevio.databinding.DialogLearnMoreBottomSheetBinding

internal class LearnMoreBindingFactory : (Fragment) -> DialogLearnMoreBottomSheetBinding {

    override fun invoke(fragment: Fragment): DialogLearnMoreBottomSheetBinding {
        return DialogLearnMoreBottomSheetBinding.bind(fragment.requireView())
    }
}
