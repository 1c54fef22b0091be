/*
 * Passes the app language between the screen and the session: the screen reads it as a flow and
 * writes a picked one back.
 */
package com.tornevio.presentation.components.settings.language

import androidx.lifecycle.ViewModel
import com.tornevio.core.locale.LocaleEnum
import kotlinx.coroutines.flow.Flow
import session.SessionManager

/** The app's language, kept by the session. */
class LanguageViewModel(private val session: SessionManager) : ViewModel() {

    fun localeFlow(): Flow<LocaleEnum> = session.localeFlow()

    fun setLocale(locale: LocaleEnum?) {
        // A null pick changes nothing, and the session is not called.
        locale?.let(session::setLocale)
    }
}
