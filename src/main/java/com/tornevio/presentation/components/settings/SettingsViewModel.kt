package com.tornevio.presentation.components.settings

import androidx.lifecycle.ViewModel
import session.SessionManager

/** The settings menu: the session's language for its label; the extras row has no screen, so it stays hidden. */
class SettingsViewModel(private val session: SessionManager) : ViewModel() {

    val language: String?
        get() = session.locale().language

    val showExtras: Boolean = false
}
