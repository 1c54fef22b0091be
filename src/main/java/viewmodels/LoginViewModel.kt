/*
 * Runs sign-in and password-reset requests in a coroutine scope borrowed from a host activity and
 * reports their outcomes through flows. Sign-in success and any failure are nullable states that
 * stay set until the screen clears them. Reset success and back presses are one-shot events.
 * attach must run before login or resetPassword, because the scope is a lateinit property and
 * launching on it earlier throws.
 */
package viewmodels

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.tornevio.domain.type.UserRole
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository
import session.SessionManager

/**
 * Sign-in and password reset, shared by the sign-in host and its screens. The host attaches
 * itself, and the calls run in its scope.
 */
class LoginViewModel(private val repository: Repository, private val session: SessionManager) {

    private lateinit var scope: CoroutineScope

    /**
     * A state flow emits only on change, so while this is still true a second success or failure
     * would go unseen. Clearing it to null with onLoginSuccess or onErrorHandled is what lets the
     * next outcome show.
     */
    private val success = MutableStateFlow<Boolean?>(null)
    private val error = MutableStateFlow<Boolean?>(null)
    /**
     * A buffer of one lets tryEmit in onBackClick hand an event to a collector that is busy,
     * instead of failing. With no subscriber at all, the event is dropped.
     */
    private val close = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val reset = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    val loginSuccess: Flow<Boolean?> = success
    val errorState: Flow<Boolean?> = error
    val closeEvents: Flow<Unit> = close
    val resetSuccess: Flow<Unit> = reset

    val isLoggedIn: Boolean get() = session.roleFlow().value == UserRole.AUTHORIZE

    fun attach(activity: ComponentActivity) {
        scope = activity.lifecycleScope
    }

    fun login(email: String, password: String) = call({ repository.login(email, password) }) { success.value = true }

    fun resetPassword(email: String) = call({ repository.resetPassword(email) }) { reset.emit(Unit) }

    fun onLoginSuccess() {
        success.value = null
    }

    fun onErrorHandled() {
        error.value = null
    }

    fun onBackClick() {
        close.tryEmit(Unit)
    }

    /**
     * Sign-in and reset share this path, so a failure of either is logged and sets the same error
     * state. onSuccess runs in the same coroutine after the request returns.
     */
    private fun call(request: suspend () -> Unit, onSuccess: suspend () -> Unit) {
        scope.launch {
            runCatching { request() }
                .onSuccess { onSuccess() }
                .onFailure {
                    Logger.log("Sign-in: ${it.localizedMessage}")
                    error.value = true
                }
        }
    }
}
