/*
 * Hosts the app's main screen. When navigation observation begins, it first asks Google Play for
 * an in-app update, and only when no immediate update flow starts does it route by user role and
 * reroute on locale changes. Directions from the injected navigator are collected without waiting
 * for that check. The unread-notification count drives a bottom-navigation badge, and arriving at
 * the notification destination asks the view model to refresh it. Push-open intents are logged to
 * analytics, other intents hand their data to the current screen as a deep link, and a successful
 * immediate update restarts the app.
 */
package com.tornevio.presentation.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDeepLinkBuilder
import androidx.navigation.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.tornevio.R
import com.tornevio.databinding.ActivityMainBinding
import com.tornevio.presentation.components.auth.StartLoginActivity
import navigation.MainNavigator
import navigation.NavigationNotifier
import session.SessionManager
import config.ConfigManager
import viewmodel.MainViewModel
import base.BaseActivity
import extensions.collectIn
import extensions.safeNavigate
import analytics.Analytics
import crash.CrashReporter
import user.UserIdProvider
import startup.FirebaseInitializer
import logging.Logger
import org.koin.android.ext.android.inject
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map

class MainActivity : BaseActivity<MainViewModel>(R.layout.activity_main, MainViewModel::class) {

    private val binding: ActivityMainBinding by viewBinding(ActivityMainBinding::bind, R.id.container)

    private val navigationNotifier: MainNavigator by lazy { NavigationNotifier(this) }

    private val sessionManager: SessionManager by inject()
    private val configManager: ConfigManager by inject()
    private val navigator: navigation.Navigator by inject()

    /**
     * The activity-result launcher is registered in a property initializer because
     * registerForActivityResult must run before the activity reaches STARTED.
     */
    private val updateLauncher: ActivityResultLauncher<IntentSenderRequest> = registerUpdateLauncher()

    // Restarts the app once the immediate update flow finished successfully.
    private fun registerUpdateLauncher() =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                restartApp()
            }
        }

    /** Runs [onNoForcedUpdate] once the check ends without starting an immediate update. */
    private fun checkForUpdate(onNoForcedUpdate: () -> Unit) {
        // This flag is set only when an immediate flow is actually launched, and it keeps
        // onNoForcedUpdate from running in that case. For example, if an update is available but
        // only FLEXIBLE is allowed, the flag stays false and the callback runs.
        var isForceUpdate = false
        // Creates instance of the manager.
        val appUpdateManager = AppUpdateManagerFactory.create(baseContext)
        val updateTask = appUpdateManager?.appUpdateInfo
        // A failed update-info request is logged and still lets navigation proceed, so the update
        // check never blocks routing.
        updateTask?.addOnFailureListener { error ->
            Logger.log("Error Updates:${error.localizedMessage}")
            onNoForcedUpdate()
        }
        updateTask?.addOnSuccessListener { appUpdateInfo ->
            Logger.log("UpdateInfo:${appUpdateInfo.availableVersionCode()} Name:${appUpdateInfo.packageName()}")
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    isForceUpdate = true
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        updateLauncher,
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                    )
                }
            }
            if (!isForceUpdate) onNoForcedUpdate()
        }
    }

    /**
     * The badge is created on the first unread-count emission and starts hidden, so it appears
     * only once a nonzero count arrives.
     */
    private val notificationBadge by lazy {
        binding.bottomNavigation.getOrCreateBadge(R.id.nav_notification).let {
            it.backgroundColor = getColor(R.color.redBadge)
            it.badgeTextColor = getColor(R.color.white)
            it.horizontalOffset = resources.getDimensionPixelSize(R.dimen._4sdp)
            it.verticalOffset = resources.getDimensionPixelSize(R.dimen._3sdp)
            it.isVisible = false
            it
        }
    }

    override fun observeNavigation() {
        with(lifecycleScope) {
            checkForUpdate {
                // Role emissions are forwarded only after the update check has allowed navigation,
                // and each emission is passed to the notifier.
                collectIn(viewModel.userRoleFlow(), navigationNotifier::notifyNavigation)
                // distinctUntilChanged followed by drop(1) ignores the locale already in effect,
                // so only a real change triggers a reroute. For example, the sequence en, en, de
                // yields exactly one navigation, for de. Each change fetches the notifier's
                // pending graph and destination pair.
                collectIn(
                    sessionManager.localeFlow()
                        .distinctUntilChanged()
                        .drop(1)
                        .map { navigationNotifier.pendingNavigation() }
                ) { (graph, destination) ->
                    navigateTo(graph, destination)
                }
            }

            // This collector starts immediately and is independent of the update-check callback.
            collectIn(navigator.directions) { navController.safeNavigate(it) }
        }
    }

    override fun observeNotificationBadge() {
        with(lifecycleScope) {
            collectIn(viewModel.unreadNotificationCount()) { unreadCount ->
                notificationBadge.apply {
                    // A count of zero hides the badge, and the number is still assigned so it is
                    // current when the badge shows again.
                    this.isVisible = unreadCount != 0
                    number = unreadCount
                }
            }
            collectIn(navigationNotifier.destinations()) { destination ->
                if (destination?.id == R.id.nav_notification) {
                    viewModel.refreshBadge()
                }
            }
        }
    }

    /**
     * The framework receives the context returned by sessionManager.wrapContext instead of the raw
     * one, so everything resolved through the base context goes through it.
     */
    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(sessionManager.wrapContext(newBase))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configManager.attach(this)
        // Posting defers the work until the root has been laid out, so its width is real. The
        // bottom navigation is then measured at exactly that width with an unconstrained height.
        binding.root.post {
            binding.root.width.let {
                binding.bottomNavigation.measure(
                    View.MeasureSpec.makeMeasureSpec(it, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The "manual" extra marks a push open: true tracks a manual open and false a new-trip
        // one. Without it, the intent's data is treated as a deep link.
        if(intent.hasExtra("manual")) {
            // The default of true applies only when the extra is present but not a boolean.
            if (intent.getBooleanExtra("manual", true)) {
                Analytics.instance.logEvent(this, "push_notification_manual_opened")
            }
            else{
                Analytics.instance.logEvent(this, "push_notification_new_trip_opened")
            }
        }
        else {
            intent.data?.let {
                // The Uri is stored under "deepLinkData" in the saved state of whichever
                // destination is current, so that screen must read it from there.
                navController.currentBackStackEntry?.savedStateHandle?.set("deepLinkData", it)
            }
        }
    }

    override fun onSupportNavigateUp() = findNavController(R.id.nav_host).navigateUp() || super.onSupportNavigateUp()

    /**
     * This reads the intent that launched the activity and follows the same "manual" rules as
     * onNewIntent. Analytics is initialised first, before any event is logged.
     */
    override fun trackManualOpen()  {
        initAnalytics()
        if(intent.hasExtra("manual")) {
            if (intent.getBooleanExtra("manual", true)) {
                Analytics.instance.logEvent(this, "push_notification_manual_opened")
            } else {
                Analytics.instance.logEvent(this, "push_notification_new_trip_opened")
            }
        }
    }

    private fun initAnalytics(){
        FirebaseInitializer.initialize(this)
        CrashReporter.getInstance().setUserId(UserIdProvider.currentUserId())
    }

    /**
     * Only the authorize graph is opened, as a synthetic back stack in a new task built from the
     * graph and destination. Any other graph value sends the user to login.
     */
    private fun navigateTo(graph: Int, destination: Int) {
        when (graph) {
            R.navigation.graph_authorize -> NavDeepLinkBuilder(this)
                .setGraph(graph)
                .setDestination(destination)
                .createTaskStackBuilder()
                .startActivities()
            else -> openLogin()
        }
    }

    private fun restartApp() {
        val mStartActivity = packageManager.getLaunchIntentForPackage(packageName)
        // The launch intent is restarted with CLEAR_TOP and NEW_TASK, and finish removes this
        // instance.
        mStartActivity?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(mStartActivity)
        finish()
    }

    private fun openLogin() {
        startActivity(
            Intent(this, StartLoginActivity::class.java)
                .apply {
                    // CLEAR_TASK combined with NEW_TASK empties the existing task, so login
                    // becomes its root, and finish also closes this activity.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
        )
        finish()
    }

}
