package fuelinfo

import androidx.lifecycle.ViewModel

/** The fuel screen shows the trip that its arguments carry. */
class FuelInfoViewModel : ViewModel()
