package duringrental

import androidx.lifecycle.ViewModel

/** The during-the-rental screen shows its layout only. */
class DuringRentalViewModel : ViewModel()
