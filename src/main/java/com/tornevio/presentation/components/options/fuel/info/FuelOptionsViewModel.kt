package com.tornevio.presentation.components.options.fuel.info

import androidx.lifecycle.ViewModel

/** The fuel info screen's view model: its list comes from the screen's arguments alone. */
class FuelOptionsViewModel : ViewModel()
