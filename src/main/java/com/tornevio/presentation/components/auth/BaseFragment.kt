/*
 * Common base for the sign-in screens. Once the view exists, it calls setupViews, then
 * observeState, observeEvents and observeViewModelEvents in that order, so the views are ready
 * before anything is observed. The registration view model is scoped to the host activity, so
 * every sign-up screen shares one registration and its verification answers.
 */
package com.tornevio.presentation.components.auth

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.tornevio.core.base.fragment.IBaseFragment
import com.tornevio.presentation.components.auth.registration.RegistrationViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import viewmodels.LoginViewModel

/**
 * Base of the sign-in screens: the shared sign-in and registration view models, and the hooks,
 * which run once the view exists.
 */
abstract class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId), IBaseFragment {

    val viewModel: LoginViewModel by inject()

    /**
     * Activity scoped, so the code from register stays visible on the verification screen.
     */
    val registrationViewModel: RegistrationViewModel by sharedViewModel()

    val navController: NavController get() = findNavController()

    fun navController(): NavController = findNavController()

    /**
     * Throws when the fragment is not inside a NavHostFragment, so call it only while attached.
     */
    fun findNavController(): NavController = NavHostFragment.findNavController(this)

    /** Each verification answer; refusals only when [addFailureOn]. */
    fun connectionFlow(addFailureOn: Boolean): Flow<Boolean> =
        registrationViewModel.verifications().filter { it || addFailureOn }

    override fun navigateUp() {
        navController.navigateUp()
    }

    abstract fun setupViews()

    open fun observeState() {}

    open fun observeEvents() {}

    open fun observeViewModelEvents() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeState()
        observeEvents()
        observeViewModelEvents()
    }
}
