/*
 * Binds a route alerts switch and a news switch to notification settings held by the view model.
 * Each emitted settings model is written into both switches, and a touch on either switch saves
 * both current states together. Two guards keep these writes from being saved: the listeners act
 * only while the switch is pressed, and the save returns early while isUpdatingSwitches is set.
 */
package com.tornevio.presentation.components.settings.notifications

import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentNotificationsSettingsBinding
import base.BaseFragment
import config.ConfigInstaller
import config.HostConfig
import extensions.collectIn

class NotificationsSettingsFragment :
    BaseFragment<NotificationSettingsViewModel>(R.layout.fragment_notifications_settings, NotificationSettingsViewModel::class) {

    private val binding by viewBinding(FragmentNotificationsSettingsBinding::bind)

    // Set while the switches are applied from the view model, so no save is triggered
    private var isUpdatingSwitches = false

    init {
        ConfigInstaller(this, HostConfig.Builder().setEnabled(true).build())
    }

    override fun observeViewModel() {
        lifecycleScope.collectIn(viewModel.settingsFlow()) { settingsModel ->
            isUpdatingSwitches = true
            binding.switchRouteAlerts.isChecked = settingsModel.routeAlerts
            binding.switchNews.isChecked = settingsModel.news
            isUpdatingSwitches = false
        }
        // Only changes made by the user's touch are saved
        binding.switchRouteAlerts.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (compoundButton.isPressed) {
                // Both states are read from the switches, so the full pair is saved; for example,
                // turning news off while route alerts is on sends (true, false).
                saveNotificationSettings(
                    binding.switchRouteAlerts.isChecked,
                    binding.switchNews.isChecked
                )
            }
        }
        binding.switchNews.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (compoundButton.isPressed) {
                saveNotificationSettings(
                    binding.switchRouteAlerts.isChecked,
                    binding.switchNews.isChecked
                )
            }
        }
    }

    /**
     * Nothing to set up here, as the listeners are attached in observeViewModel.
     */
    override fun setupViews() = Unit

    private fun saveNotificationSettings(
        routeAlerts: Boolean,
        news: Boolean
    ) {
        if (isUpdatingSwitches) return
        viewModel.updateSettings(routeAlerts, news)
    }
  
}
