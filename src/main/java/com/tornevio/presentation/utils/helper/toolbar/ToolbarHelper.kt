/*
 * Keeps a fragment's toolbar set up and wired to events for as long as the fragment's lifecycle
 * runs. The helper registers itself as a lifecycle observer when it is built. On start it looks up
 * the toolbar view, applies the optional HostConfig to it, and binds its flows in the fragment's
 * lifecycleScope. Menu clicks go to menuEvents, navigation clicks are routed by the config, and
 * titleState is written to the toolbar title. On destroy the toolbar reference is cleared.
 */
package com.tornevio.presentation.utils.helper.toolbar

import android.view.MenuItem
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import reactivecircus.flowbinding.appcompat.itemClicks
import reactivecircus.flowbinding.appcompat.navigationClicks
import com.tornevio.R
import com.tornevio.core.base.fragment.IBaseFragment
import config.HostConfig
import events.EventChannel
import events.TitleState
import extensions.collectIn
import extensions.drawable
import extensions.findView

class ToolbarHelper(
    private val fragment: Fragment,
    private val toolbarConfig: HostConfig? = null,
) : LifecycleObserver {

    /**
     * The cast runs at construction, so a fragment that does not implement IBaseFragment throws
     * ClassCastException right away.
     */
    private val host = fragment as IBaseFragment

    private var currentToolbar: Toolbar? = null

    /**
     * Lazy, so the nav controller is only queried on first use, in onStart or setTitle; a missing
     * label starts the state as "".
     */
    private val titleState by lazy { TitleState(fragment.findNavController().currentDestination?.label?.toString().orEmpty()) }
    val menuEvents = EventChannel<MenuItem>()
    val navigationEvents = EventChannel<Unit>()

    init {
        fragment.lifecycle.addObserver(this)
    }

    private fun applyConfig(toolbar: Toolbar?): Toolbar? {
        // With no config, the toolbar is returned untouched.
        toolbar ?: return null
        toolbarConfig?.let {
            // Clearing before inflating replaces earlier items rather than adding to them.
            toolbar.menu.clear()
            it.menuRes()?.let(toolbar::inflateMenu)
            if (it.hasNavigationIcon()) {
                toolbar.navigationIcon = toolbar.context.drawable(it.navigationIconRes())
            }
            if (it.isElevated()) toolbar.elevation = toolbar.resources.getDimension(R.dimen._4sdp)
        }
        return toolbar
    }

    /**
     * Throws NullPointerException if currentToolbar is null, for example when no toolbar was found
     * on start.
     */
    private fun requireToolbar(): Toolbar = currentToolbar!!

    // Either forwards the click to listeners or lets the host fragment handle it.
    private fun navigationClick(value: Unit) {
        // Both a null config and false fall through to host.navigateUp().
        when (toolbarConfig?.emitsNavigation()) {
            true -> navigationEvents.postEvent(value)
            else -> host.navigateUp()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        setToolbar(null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        setToolbar(fragment.findView<Toolbar>(R.id.toolbar))
        bindObservers()
    }

    private fun bindObservers() {
        val scope = fragment.lifecycleScope
        requireToolbar().apply {
            scope.collectIn(itemClicks()) { menuEvents.postEvent(it) }
            scope.collectIn(navigationClicks()) { navigationClick(it) }
            scope.collectIn(titleState) { title = it }
        }
    }

    private fun setToolbar(value: Toolbar?) {
        // A null value gives null, dropping the stored toolbar.
        currentToolbar = applyConfig(value)
    }

    fun setTitleRes(@StringRes title: Int) {
        setTitle(fragment.getString(title))
    }

    fun setTitle(title: String?) {
        titleState.set(title.orEmpty())
    }
}
