/*
 * Builds the notifications screen's view binding from the fragment's existing root view, so it is
 * only valid once that view is created.
 */
package com.tornevio.presentation.components.notifications

import androidx.fragment.app.Fragment
import com.tornevio.databinding.FragmentNotificationBinding

internal class NotificationsBindingFactory : (Fragment) -> FragmentNotificationBinding {

    override fun invoke(fragment: Fragment): FragmentNotificationBinding {
        return FragmentNotificationBinding.bind(fragment.requireView())
    }

}
