package com.tornevio.presentation.ui.destination

/** The filter icon's state: whether filters are on, and the label shown beside it. */
data class DestinationFilterState(val enabled: Boolean, val label: String)
