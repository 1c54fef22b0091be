package com.tornevio.presentation.components.settings

import android.os.SystemClock
import android.view.View
import androidx.navigation.NavDirections
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.core.locale.LocaleEnum
import com.tornevio.databinding.FragmentSettingsBinding
import af.navigateTo
import ei.SettingsViewModel
import uj.ConfigInstaller
import uj.HostConfig
import ze.BaseFragment
import java.util.LinkedHashMap

class SettingsFragment : BaseFragment(R.layout.fragment_settings, SettingsViewModel::class) {

    private val binding by viewBinding(FragmentSettingsBinding::bind)

    init {
        ConfigInstaller(this, HostConfig { enabled = true })
    }

    private fun navigateToSetting(setting: NavDirections) {
        navigateTo(navController, setting)
    }

    override fun setupViews() {
        with(binding) {
            secondRow.setSafeOnClickListener {
                this@SettingsFragment.navigateToSetting(SettingsFragmentDirections.toSecondRow())
            }
            thirdRow.setSafeOnClickListener {
                this@SettingsFragment.navigateToSetting(SettingsFragmentDirections.toThirdRow())
            }
            firstRow.setSafeOnClickListener {
                this@SettingsFragment.navigateToSetting(SettingsFragmentDirections.toFirstRow())
            }
            // Compares with the lowercased string of LocaleEnum.DE; any other value, including an
            // unknown one, shows English.
            if (viewModel.language == LocaleEnum.DE.toString().lowercase()) {
                tvLanguage.text = resources.getString(R.string.german)
            } else {
                tvLanguage.text = resources.getString(R.string.english)
            }
            when (viewModel.showExtras) {
                true -> {
                    extrasOption.visibility = View.VISIBLE
                    extrasDivider.visibility = View.VISIBLE
                }

                false -> {
                    extrasOption.visibility = View.GONE
                    extrasDivider.visibility = View.GONE
                }
            }
        }
    }
}

// Ignores clicks on the same view that follow the previous one within 400 ms
private inline fun View.setSafeOnClickListener(crossinline action: (View) -> Unit) {
    // Each call gets its own map, so timing is kept per listener, and keying by view id keeps it
    // per view.
    val lastClickTimes = LinkedHashMap<Int, Long>()
    setOnClickListener { view ->
        val uptimeMillis = SystemClock.uptimeMillis()
        if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
            action(view)
        }
        // Recorded even for ignored clicks, so taps at 0, 300 and 600 ms fire only the first: the
        // gap is measured from the previous tap, not the previous action.
        lastClickTimes[view.id] = uptimeMillis
    }
}
