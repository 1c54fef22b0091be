package locationinfo

import androidx.lifecycle.ViewModel

/** The locations screen shows the trip that its arguments carry. */
class LocationInfoViewModel : ViewModel()
