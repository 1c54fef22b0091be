/*
 * Hosts a minimal BaseFragment subclass in a navigation graph built in code to check three things
 * about the base class. The setupViews hook must run once the view exists, the view model must
 * come from Koin, and the screen's toolbar must get a back icon that navigates up. HostActivity
 * builds a graph with two fragment destinations, so the test starts on StartScreen, navigates to
 * ProbeScreen and then taps back.
 */
package com.tornevio.base

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModel
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import base.BaseFragment
import com.tornevio.R
import config.ConfigInstaller
import config.HostConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {

    /**
     * The source string tells the test that the instance it gets is the one Koin created.
     */
    class ProbeViewModel(val source: String) : ViewModel()

    class StartScreen : Fragment()

    /** A screen with a toolbar whose back icon the toolbar helper shows. */
    class ProbeScreen : BaseFragment<ProbeViewModel>(0, ProbeViewModel::class) {
        /**
         * Holds whichever view was current when setupViews ran, so the test can compare it with
         * the fragment's final view.
         */
        var viewAtSetup: View? = null

        init {
            // Installs an enabled HostConfig on the fragment at construction, before any lifecycle
            // callback runs.
            ConfigInstaller(this, HostConfig.Builder().apply { setEnabled(true) }.build())
        }

        /**
         * Layout id 0 is passed to the base class, so the view is built here: a frame holding only
         * a toolbar with the shared R.id.toolbar id.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { addView(Toolbar(context).apply { id = R.id.toolbar }) }

        override fun setupViews() {
            viewAtSetup = view
        }
    }

    class HostActivity : AppCompatActivity() {
        val host = NavHostFragment()

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            // The container is in place and the NavHostFragment is added with commitNow before the
            // graph is set; setting the graph then navigates to START.
            setContentView(FragmentContainerView(this).apply { id = R.id.nav_host })
            supportFragmentManager.beginTransaction().add(R.id.nav_host, host).setPrimaryNavigationFragment(host).commitNow()
            host.navController.graph = host.navController.createGraph(startDestination = START) {
                fragment<StartScreen>(START)
                fragment<ProbeScreen>(PROBE)
            }
        }
    }

    @Test
    fun hooksRunOnTheViewTheViewModelComesFromKoinAndTheToolbarGoesUp() {
        // The module is loaded before the activity exists, so the fragment's view-model lookup
        // finds this definition.
        loadKoinModules(module { viewModel { ProbeViewModel("koin") } })
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val navController = activity.host.navController
        navController.navigate(PROBE)
        shadowOf(Looper.getMainLooper()).idle()

        // The primary navigation fragment of the host's child manager is the screen currently
        // shown.
        val probe = activity.host.childFragmentManager.primaryNavigationFragment as ProbeScreen
        assertSame(probe.requireView(), probe.viewAtSetup)
        assertEquals("koin", probe.viewModel.source)

        val toolbar = probe.requireView().findViewById<Toolbar>(R.id.toolbar)!!
        // Toolbar adds its navigation icon as an ImageButton child; single() fails unless there is
        // exactly one.
        val backIcon = (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ImageButton>().single()
        backIcon.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(START, navController.currentDestination?.id)
    }

    private companion object {
        /**
         * Destination ids for the graph built in code; they only need to differ from each other.
         */
        const val START = 1
        const val PROBE = 2
    }
}
