/*
 * Hosts the login navigation graph and leaves for MainActivity once the session reports an
 * authorized role. onCreate attaches the injected LoginViewModel to this activity, and
 * onLayoutReady starts collecting SessionViewModel roles. Only UserRole.AUTHORIZE triggers
 * navigation; every other role is ignored and the user stays on the login flow. Up navigation is
 * handed to the nav host's controller first.
 */
package com.tornevio.presentation.components.auth

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import base.BaseActivity
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.ActivityStartLoginBinding
import com.tornevio.domain.type.UserRole
import com.tornevio.presentation.main.MainActivity
import extensions.collectIn
import viewmodels.LoginViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import viewmodel.SessionViewModel

class StartLoginActivity : BaseActivity<SessionViewModel>(R.layout.activity_start_login, R.id.nav_host_fragment) {

    private val binding : ActivityStartLoginBinding by viewBinding(ActivityStartLoginBinding::bind, R.id.container)

    val sessionViewModel: SessionViewModel by viewModel()

    private val loginViewModel : LoginViewModel by inject()

    private fun notifyNavigation(role: UserRole) {
        if (role == UserRole.AUTHORIZE)
            navigateToMain()
    }

    private fun observeRoles() {
        lifecycleScope.collectIn(sessionViewModel.roles(), ::notifyNavigation)
    }

    private fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK empties the current task, so MainActivity becomes its
        // root and Back cannot return to the login screens; finish() also ends this activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun onLayoutReady() {
        observeRoles()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginViewModel.attach(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // Falls back to the default handling only when the nav controller has no destination to
        // pop.
        return navController.navigateUp()
                || super.onSupportNavigateUp()
    }
}
