/*
 * Confirms a registration with the code received as a navigation argument and then returns to
 * login. The confirm button uses the same debounce as the registration screen and calls verify on
 * the shared registration view model. A success toast is shown for each verificationCode emission.
 * The first event from either the connection flow or the toolbar's navigation events pops back to
 * nav_login.
 */
package com.tornevio.presentation.components.auth.registration

import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentVerificationBinding
import com.tornevio.presentation.components.auth.BaseFragment
import extensions.collectIn
import extensions.showToast
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.take
import config.ConfigInstaller
import config.HostConfig

class VerificationFragment : BaseFragment(R.layout.fragment_verification) {

    private val binding by viewBinding(FragmentVerificationBinding::bind)

    private val args: VerificationFragmentArgs by navArgs()

    override fun observeState() {
        lifecycleScope.collectIn(registrationViewModel.verificationCode()) { _ ->
            requireContext().showToast(getString(R.string.Popup_Success))
        }

        // Returns to the login screen on the first signal from either source
        lifecycleScope.collectIn(
            merge(connectionFlow(addFailureOn = true), toolbarHelper.navigationEvents.flow)
                .buffer()
                .take(1)
        ) {
            // take(1) ends the collection after this block, so the pop happens once; inclusive
            // false keeps nav_login as the visible destination.
            navController.popBackStack(R.id.nav_login, false)
        }
    }

    private val toolbarHelper : ConfigInstaller = ConfigInstaller(
        this,
        HostConfig.Builder().apply {
            setEnabled(true)
            // The navigation events of this toolbar setup are one of the two signals merged in
            // observeState.
            withClosing(true)
            withIcon(R.drawable.ic_arrow_back_green)
        }.build()
    )

    override fun setupViews() {
        val lastClickTimes = LinkedHashMap<Int, Long>()
        // Ignores repeated clicks on the same view within 400 ms
        binding.btnConfirm.setOnClickListener { view ->
            val uptimeMillis = SystemClock.uptimeMillis()
            if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                registrationViewModel.verify(args.code)
            }
            lastClickTimes[view.id] = uptimeMillis
        }
    }
}
