package com.tornevio.presentation.components.onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One page of the quick guide, shown in [order]. */
data class WalkthroughStep(
    val order: Int,
    @DrawableRes val drawable: Int,
    @StringRes val title: Int,
    @StringRes val text: Int
)
