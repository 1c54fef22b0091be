/*
 * The base activity sets the layout, then runs four hooks in a fixed order during onCreate. The
 * view model is resolved through Koin on its first access. navController looks up the nav host
 * fragment again on every read.
 */
package base

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.tornevio.R
import kotlin.reflect.KClass

/**
 * Sets the layout, then calls the hooks. The view model comes from Koin by its class, and the
 * NavController from the nav host with [navHostId].
 */
abstract class BaseActivity<VM : ViewModel>(
    @LayoutRes private val layoutRes: Int,
    private val viewModelClass: KClass<VM>?,
    @IdRes private val navHostId: Int
) : AppCompatActivity() {

    constructor(@LayoutRes layoutRes: Int, viewModelClass: KClass<VM>) : this(layoutRes, viewModelClass, R.id.nav_host)

    /**
     * Activities built this way have no view model class, so they must never read viewModel.
     */
    constructor(@LayoutRes layoutRes: Int, @IdRes navHostId: Int) : this(layoutRes, null, navHostId)

    /**
     * requireNotNull throws on first access when viewModelClass is null.
     */
    val viewModel: VM by lazy { koinViewModel(requireNotNull(viewModelClass)) }

    /**
     * This must not be read before setContentView has added the nav host. The fragment with
     * navHostId has to be a NavHostFragment for the cast to hold.
     */
    val navController: NavController
        get() = (supportFragmentManager.findFragmentById(navHostId) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
        // The hooks run after setContentView, so they can find views. Their order is layout setup,
        // navigation, badge, then tracking.
        onLayoutReady()
        observeNavigation()
        observeNotificationBadge()
        trackManualOpen()
    }

    open fun onLayoutReady() {}

    open fun observeNavigation() {}

    open fun observeNotificationBadge() {}

    open fun trackManualOpen() {}
}
