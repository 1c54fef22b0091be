/*
 * Collects the password fields through plain setters. On submit it sends the current and new
 * password to the repository in a coroutine, keeps the button disabled until the call ends, and
 * posts passwordChanged only on success.
 */
package com.tornevio.presentation.components.settings.password.change

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import events.EventChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** Sends the current and the new password to the backend; the button is off while a change is under way. */
class ChangePasswordViewModel(private val repository: Repository) : ViewModel() {

    private val enabled = MutableStateFlow(true)
    val submitEnabled: StateFlow<Boolean> = enabled
    val passwordChanged = EventChannel<Unit>()

    private var currentPassword = ""
    private var newPassword = ""
    private var repeatPassword = ""

    fun setCurrentPassword(value: String) {
        currentPassword = value
    }

    fun setNewPassword(value: String) {
        newPassword = value
    }

    fun setRepeatPassword(value: String) {
        repeatPassword = value
    }

    fun submit() {
        // Set before the launch, so a second tap cannot start a second request while the first one
        // runs.
        enabled.value = false
        viewModelScope.launch {
            runCatching { repository.changePassword(currentPassword, newPassword) }
                .onSuccess { passwordChanged.postEvent(Unit) }
                .onFailure { Logger.log("Change password: ${it.localizedMessage}") }
            // runCatching catches the error, so this runs after both success and failure and the
            // button comes back on in either case.
            enabled.value = true
        }
    }
}
