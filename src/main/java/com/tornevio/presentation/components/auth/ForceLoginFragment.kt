/*
 * Wires a back button that pops the navigation back stack, with a per-view 400 ms guard against
 * repeated clicks.
 */
package com.tornevio.presentation.components.auth

import android.os.SystemClock
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentForceLoginBinding

class ForceLoginFragment : BaseFragment(
    layoutId = R.layout.fragment_force_login
) {

    private val binding by viewBinding(FragmentForceLoginBinding::bind)

    override fun setupViews() {
        // Ignores repeated clicks on the same view within 400 ms
        val backClicks = LinkedHashMap<Int, Long>()
        binding.btnBack.setOnClickListener { view ->
            val uptimeMillis = SystemClock.uptimeMillis()
            if (uptimeMillis - backClicks.getOrDefault(view.id, 0L) > 400L) {
                navController().popBackStack()
            }
            // Updated on ignored clicks too, so a click at 1300 after one at 1000 is dropped and
            // moves the next accepted time past 1700.
            backClicks[view.id] = uptimeMillis
        }
    }


}
