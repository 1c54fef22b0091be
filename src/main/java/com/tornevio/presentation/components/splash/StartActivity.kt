/*
 * Acts as the launch screen: it shows the system splash, asks Google Play for an app update and,
 * half a second after creation, sends the user to the main screen or the login screen based on the
 * role the view model reports. The update check and the routing run independently of each other.
 * Update flows use the result launcher registered at construction, and onResume restarts an update
 * that is already in progress. Either destination opens as a new, cleared task, and this activity
 * finishes.
 */
package com.tornevio.presentation.components.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.tornevio.R
import com.tornevio.domain.type.UserRole
import com.tornevio.presentation.components.auth.StartLoginActivity
import com.tornevio.presentation.main.MainActivity
import extensions.collectIn
import kotlin.jvm.internal.Ref
import logging.Logger
import org.koin.androidx.viewmodel.ext.android.viewModel
import viewmodel.StartViewModel

class StartActivity : AppCompatActivity() {

    companion object {
        private val TAG = StartActivity::class.simpleName
    }

    val viewModel: StartViewModel by viewModel()
    /**
     * Main-looper handler that holds the delayed routing post, which onDestroy clears.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Fixed to IMMEDIATE, so handleUpdateInfo and onResume only take the immediate-update branch.
     */
    private val updateType = AppUpdateType.IMMEDIATE
    /**
     * Registered while the activity is being constructed, because result launchers must be
     * registered before the activity reaches STARTED.
     */
    private val updateLauncher = createUpdateLauncher()
    /**
     * Assigned in onCreate and read in onResume, which relies on onCreate having run first.
     */
    private lateinit var appUpdateManager: AppUpdateManager

    private fun createUpdateLauncher() =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result -> handleUpdateResult(result) }

    private fun handleUpdateResult(result: ActivityResult) {
        // The result code is read but not acted upon.
        result.resultCode
    }

    /**
     * Queries Play for update info; the listeners run asynchronously once the task completes,
     * failures are only logged, and success goes to handleUpdateInfo, which sets the flag when it
     * starts a flow.
     */
    private fun checkForUpdates(): Boolean {
        val finalUpdate = Ref.BooleanRef()
        val appUpdateManager = AppUpdateManagerFactory.create(baseContext)
        appUpdateManager.appUpdateInfo.addOnFailureListener { e ->
            logUpdateError(e)
        }
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info -> handleUpdateInfo(this, finalUpdate, appUpdateManager, info) }
        return finalUpdate.element
    }

    private fun logUpdateError(error: Exception) {
        Logger.log("Error Updates:${error.localizedMessage}")
    }

    private fun handleUpdateInfo(
        activity: StartActivity,
        finalUpdate: Ref.BooleanRef,
        appUpdateManager: AppUpdateManager,
        info: AppUpdateInfo
    ) {
        Logger.log("UpdateInfo:${info.availableVersionCode()} Name:${info.packageName()}")
        val isUpdateAvailable = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
        // With updateType IMMEDIATE, an update that is UPDATE_AVAILABLE but only allowed as
        // FLEXIBLE gives false here, so no flow starts.
        val isUpdateType = when (activity.updateType) {
            AppUpdateType.IMMEDIATE -> info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            AppUpdateType.FLEXIBLE -> info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            else -> false
        }
        if (isUpdateAvailable && isUpdateType) {
            finalUpdate.element = true
            appUpdateManager.startUpdateFlowForResult(
                info,
                activity.updateLauncher,
                AppUpdateOptions.newBuilder(activity.updateType).build()
            )
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen is called before super.onCreate so the splash theme takes effect
        // before the first frame.
        val splash = installSplashScreen()
        super.onCreate(savedInstanceState)
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        checkForUpdates()
        // Routing runs on the main looper 500 ms after each creation.
        handler.postDelayed({
            scheduleNavigation(this)
        }, 500)
        // On recreation the layout is shown directly, with no splash exit animation.
        if (savedInstanceState != null) {
            setContentView(R.layout.fragment_splash)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setContentView(R.layout.fragment_splash)
            } else {
                // Below Android 12 the layout is set only when the splash exit animation ends, in
                // onSplashAnimationEnd.
                splash.setOnExitAnimationListener { animateSplashOut(this, it) }
            }
        }
    }

    private fun scheduleNavigation(activity: StartActivity) = routeByUserRole()

    private fun animateSplashOut(
        activity: StartActivity,
        splashScreenViewProvider: SplashScreenViewProvider?
    ) {
        splashScreenViewProvider?.let {
            // Runs a 300 ms animation on the splash view that changes no properties, then removes
            // the splash and sets the layout; with a null provider or view, nothing is removed or
            // set.
            it.view?.animate()?.setDuration(300L)?.withEndAction {
                onSplashAnimationEnd(it, activity)
            }?.start()
        }
    }

    private fun onSplashAnimationEnd(splashScreenViewProvider: SplashScreenViewProvider, activity: StartActivity) {
        splashScreenViewProvider.remove()
        activity.setContentView(R.layout.fragment_splash)
    }

    private fun routeByUserRole() {
        // Navigation happens for each role the flow emits: AUTHORIZE opens MainActivity and NONE
        // opens the login screen.
        lifecycleScope.collectIn(viewModel.observeUserRole()) { role: UserRole ->
            when (role) {
                UserRole.AUTHORIZE -> goToMain(this)
                UserRole.NONE -> goToLogin(this)
            }
        }
    }

    private fun goToMain(activity: StartActivity) = activity.startMainActivity()

    private fun goToLogin(activity: StartActivity) = activity.startLoginActivity()

    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK empties the existing task so the destination becomes its root,
        // and finish() keeps back navigation from returning here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    private fun startLoginActivity() {
        val intent = Intent(this, StartLoginActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }


    override fun onDestroy() {
        // The routing still pending is dropped with this instance; a recreated one posts its own.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (updateType == AppUpdateType.IMMEDIATE) {
            // Re-queries update info on each resume, and if an immediate update is still in
            // progress, its flow is started again.
            appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    appUpdateManager.startUpdateFlowForResult(
                        info,
                        updateLauncher,
                        AppUpdateOptions.newBuilder(updateType).build()
                    )
                }
            }
        }
    }

}
