/*
 * Runs the login screen by checking the email and password fields, passing valid input to the base
 * view model's login, and reacting to the success, error and close flows it exposes. Both base
 * hooks, setupViews and the two observe methods, are overridden. The back icon and back text go to
 * a separately injected LoginViewModel through a click listener that drops quick repeat taps.
 */
package com.tornevio.presentation.components.auth

import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentLoginBinding
import extensions.safeNavigate
import extensions.collectIn
import extensions.getText
import extensions.hideKeyboard
import extensions.runDelayed
import helpers.linkText
import forms.clearErrorOnInput
import forms.validateEmail
import forms.validatePassword
import kotlinx.coroutines.flow.filter
import org.koin.android.ext.android.inject
import viewmodels.LoginViewModel

class LoginFragment : BaseFragment(R.layout.fragment_login) {

    private val binding by viewBinding(FragmentLoginBinding::bind)
    private val loginViewModel: LoginViewModel by inject()

    override fun setupViews(): Unit = with(binding) {
        mtvDescription.linkText(
            R.string.login_title_text, R.string.login_title_text_now
        ) {
            findNavController().safeNavigate(LoginFragmentDirections.toRegister())
        }

        (listOf(tilPassword, tilMail)).forEach {
            it.clearErrorOnInput()
        }
        mbContinue.setOnClickListener {
            validateAndSubmit(this@LoginFragment, binding)
        }

        mbForgotPassword.setOnClickListener {
            findNavController().safeNavigate(LoginFragmentDirections.toForgotPassword())
        }

        ivBack.setOnSingleClickListener {
            loginViewModel.onBackClick()
        }

        mtvBack.setOnSingleClickListener {
            loginViewModel.onBackClick()
        }

        // This sets the mode on the whole activity window, not just this fragment's views.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }
    override fun observeViewModelEvents() {
        // Only true values pass the filter. Navigation to main runs 500 ms after onLoginSuccess is
        // called.
        lifecycleScope.collectIn(
            viewModel.loginSuccess
                .filter { it == true }
        ) {
            viewModel.onLoginSuccess()
            runDelayed(500) {
                findNavController().safeNavigate(LoginFragmentDirections.toMain())
            }
        }
        lifecycleScope.collectIn(
            viewModel.errorState
                .filter { it == true }
        ) {
            viewModel.onErrorHandled()
            runDelayed(500) {
                // The check runs after the 500 ms delay, so it reads isLoggedIn as it is then, not
                // as it was when the error came in.
                if (viewModel.isLoggedIn) {
                    findNavController().safeNavigate(LoginFragmentDirections.toHome())
                }
            }
        }
    }

    override fun observeEvents() {
        // Base events are still collected, and closeEvents is added on top.
        super.observeEvents()
        lifecycleScope.collectIn(viewModel.closeEvents) {
            activity?.onBackPressed()
        }
    }


    private fun validateAndSubmit(fragment: LoginFragment, binding: FragmentLoginBinding) = with(binding) {
        hideKeyboard()
        val isEmailValid = validateEmail(tilMail, fragment.getString(R.string.Error_WrongEmail))
        // Both checks run before the && test, so both fields show their errors in one pass instead
        // of stopping at the first one.
        val isPasswordValid = validatePassword(tilPassword, fragment.getString(R.string.Error_IncorrectPassword))

        if (isEmailValid && isPasswordValid) {
            fragment.viewModel.login(tilMail.getText(), tilPassword.getText())
        }
    }

    private fun View.setOnSingleClickListener(action: () -> Unit) {
        // Each call makes its own map, so each view keeps its own timing.
        val lastClickTimes = LinkedHashMap<Int, Long>()
        setOnClickListener { view ->
            val uptimeMillis = SystemClock.uptimeMillis()
            // Ignore a click that follows the previous one on the same view within 400 ms
            if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                action()
            }
            // The time is saved even for ignored clicks. With taps at 1000, 1300 and 1600 ms, only
            // the first runs, because each gap is 300 ms.
            lastClickTimes[view.id] = uptimeMillis
        }
    }
}
