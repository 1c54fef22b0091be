package navigation

import androidx.navigation.NavDirections
import events.EventChannel
import kotlinx.coroutines.flow.Flow

/** Navigation that a view model owns: the main host follows each direction posted here. */
class Navigator {
    private val channel = EventChannel<NavDirections>()

    val directions: Flow<NavDirections> = channel.flow

    fun navigate(directions: NavDirections) = channel.postEvent(directions)
}
