package com.tornevio.presentation.components.account.my.details.state

import com.tornevio.domain.model.UserModel
import com.tornevio.presentation.type.MyDetailsMode

/** What My details shows: its mode and the user's profile. */
data class UIState(
    val mode: MyDetailsMode,
    val user: UserModel,
    val isCompleted: Boolean = false
)
