/*
 * Shows the settings screen, where three rows each open their own destination through the nav
 * controller. The language label and the extras option are set from view model values that are
 * read once in setupViews, not collected from a flow.
 */
package com.tornevio.presentation.components.settings

import android.view.View
import androidx.navigation.NavDirections
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.core.locale.LocaleEnum
import com.tornevio.databinding.FragmentSettingsBinding
import config.ConfigInstaller
import config.HostConfig
import extensions.safeNavigate
import extensions.setSafeOnClickListener

class SettingsFragment : BaseFragment<SettingsViewModel>(R.layout.fragment_settings, SettingsViewModel::class) {

    private val binding by viewBinding(FragmentSettingsBinding::bind)

    init {
        // The ConfigInstaller is built in the initializer, with an enabled HostConfig, so it
        // exists as soon as the fragment is constructed and before any view exists.
        ConfigInstaller(this, HostConfig.Builder().setEnabled(true).build())
    }

    private fun navigateToSetting(setting: NavDirections) {
        navController.safeNavigate(setting)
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
            // The stored language must equal the lowercased name of LocaleEnum.DE; any other
            // value, including the same name in a different case, shows English.
            if (viewModel.language == LocaleEnum.DE.toString().lowercase()) {
                tvLanguage.text = resources.getString(R.string.german)
            } else {
                tvLanguage.text = resources.getString(R.string.english)
            }
            // The option and its divider are always shown or hidden together, and GONE also frees
            // their space in the layout.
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
