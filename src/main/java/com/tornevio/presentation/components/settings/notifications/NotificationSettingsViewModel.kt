/*
 * Loads the notification settings once on creation and again after each update, and publishes what
 * the backend returns through one state flow. Both calls go through store, so a failed call is
 * only logged and the last good settings stay shown.
 */
package com.tornevio.presentation.components.settings.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.NotificationSettingsModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** The user's route-alert and news settings as the backend keeps them. */
class NotificationSettingsViewModel(private val repository: Repository) : ViewModel() {

    /**
     * Null until the first load succeeds; settingsFlow filters that null out, so collectors wait
     * for real data.
     */
    private val settings = MutableStateFlow<NotificationSettingsModel?>(null)

    init {
        store { repository.notificationSettings() }
    }

    fun settingsFlow(): Flow<NotificationSettingsModel> = settings.filterNotNull()

    fun updateSettings(routeAlerts: Boolean, news: Boolean) {
        // The shown value changes only to the model the backend sends back, not to the arguments
        // passed here.
        store { repository.updateNotificationSettings(NotificationSettingsModel(routeAlerts, news)) }
    }

    private fun store(call: suspend () -> NotificationSettingsModel) {
        viewModelScope.launch {
            runCatching { call() }.onSuccess { settings.value = it }
                .onFailure { Logger.log("Notification settings: ${it.localizedMessage}") }
        }
    }
}
