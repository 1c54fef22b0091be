/*
 * Routes the main activity by role. A role other than AUTHORIZE starts the sign-in activity in a
 * new, cleared task and finishes this activity. AUTHORIZE installs the role's nav graph and bottom
 * menu only when none is set yet, so repeated calls leave the current graph and menu in place. It
 * also remembers the graph for pendingNavigation and turns destination changes into a flow.
 */
package navigation

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tornevio.R
import com.tornevio.domain.type.UserRole
import com.tornevio.presentation.components.auth.StartLoginActivity
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * AUTHORIZE sets the role's graph and bottom menu on the main host (once); any other role leaves
 * for the sign-in host in a cleared task.
 */
class NavigationNotifier(private val activity: AppCompatActivity) : MainNavigator {

    /**
     * This is looked up on every access, so the nav_host fragment must already be attached; the
     * cast throws otherwise.
     */
    private val navController: NavController
        get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController

    /**
     * Stays 0 until an AUTHORIZE call records the role's graph.
     */
    private var graphRes = 0

    /**
     * Reading graph before one is set throws, and this maps that case to 0, meaning no graph yet.
     */
    private fun graphId(): Int = runCatching { navController.graph.id }.getOrDefault(0)

    override fun notifyNavigation(role: UserRole) {
        if (role != UserRole.AUTHORIZE) {
            activity.startActivity(
                Intent(activity, StartLoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            activity.finish()
            return
        }
        // This is recorded before the checks, so pendingNavigation reports the role's graph even
        // when the graph was already set.
        graphRes = role.navGraphId
        val bottomNavigation = ActivityCompat.requireViewById<BottomNavigationView>(activity, R.id.bottom_navigation)
        if (graphId() == 0) navController.setGraph(role.navGraphId)
        // An empty menu shows the menu has not been wired yet; inflating it again would add its
        // items a second time.
        if (bottomNavigation.menu.size() == 0) {
            bottomNavigation.inflateMenu(role.menuRes)
            bottomNavigation.setupWithNavController(navController)
        }
    }

    /**
     * Either part is 0 when no graph was recorded or nothing is shown yet.
     */
    override fun pendingNavigation(): Pair<Int, Int> =
        graphRes to (navController.currentDestination?.id ?: 0)

    /**
     * Each collector registers its own listener, which is removed when its collection ends.
     * NavController also reports the current destination as soon as a listener is added.
     */
    override fun destinations(): Flow<NavDestination?> = callbackFlow {
        val listener = NavController.OnDestinationChangedListener { _, destination, _ -> trySend(destination) }
        navController.addOnDestinationChangedListener(listener)
        awaitClose { navController.removeOnDestinationChangedListener(listener) }
    }
}
