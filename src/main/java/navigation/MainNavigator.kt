package navigation

import androidx.navigation.NavDestination
import com.tornevio.domain.type.UserRole
import kotlinx.coroutines.flow.Flow

/** Routes the main host by the session's role. */
interface MainNavigator {
    fun notifyNavigation(role: UserRole)

    /** The graph and destination shown now, to come back to after the language changes. */
    fun pendingNavigation(): Pair<Int, Int>

    fun destinations(): Flow<NavDestination?>
}
