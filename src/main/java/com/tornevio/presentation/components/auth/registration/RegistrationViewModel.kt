package com.tornevio.presentation.components.auth.registration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.RegistrationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** Sign-up: the registration gives a verification code, which the verification screen confirms. */
class RegistrationViewModel(private val repository: Repository) : ViewModel() {

    private val code = MutableStateFlow<String?>(null)
    private val verifications = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    /** The verification code of the registration, null until the server has issued one. */
    fun verificationCode(): Flow<String?> = code

    /** true for each confirmed code, false for each one the server refused. */
    fun verifications(): Flow<Boolean> = verifications

    fun register(
        name: String,
        surname: String,
        email: String,
        password: String,
        personalDataAgreementReceived: Boolean,
        termsAgreementReceived: Boolean
    ) {
        viewModelScope.launch {
            runCatching {
                repository.register(
                    RegistrationModel(name, surname, email, password, agreedToNotifications = personalDataAgreementReceived, agreedToNews = termsAgreementReceived)
                )
            }.onSuccess { code.value = it }.onFailure { Logger.log("Registration: ${it.localizedMessage}") }
        }
    }

    fun verify(code: String) {
        viewModelScope.launch {
            val verified = runCatching { repository.verify(code) }.onFailure { Logger.log("Verification: ${it.localizedMessage}") }
            verifications.emit(verified.isSuccess)
        }
    }
}
