/*
 * Shows a reset-password form that checks the email and asks the view model to send a reset. When
 * resetSuccess emits, the screen switches to a success state. Both back buttons pop the back
 * stack.
 */
package com.tornevio.presentation.components.auth

import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentResetPasswordBinding
import extensions.getText
import extensions.hide
import extensions.hideKeyboard
import extensions.collectIn
import extensions.remove
import extensions.show
import forms.clearErrorOnInput
import forms.validateEmail

class ResetPasswordFragment : BaseFragment(R.layout.fragment_reset_password) {

    private val binding by viewBinding(FragmentResetPasswordBinding::bind)

    override fun setupViews() = with(binding) {
        mbBackToLogin.setOnClickListener {
            findNavController().popBackStack()
        }

        tilMail.clearErrorOnInput()
        mbSend.setOnClickListener {
            // When the email is invalid, the keyboard stays open and no request is sent.
            if (validateEmail(tilMail, getString(R.string.email_error))) {
                hideKeyboard()
                viewModel.resetPassword(tilMail.getText())
            }
        }

        mbBackLogin.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    override fun observeEvents() {
        // Every emission counts as success, whatever its value, because nothing filters it.
        lifecycleScope.collectIn(viewModel.resetSuccess) { _ ->
            onResetSuccess()
        }
    }

    private fun onResetSuccess() = with(binding) {
        tvTitle.text = getString(R.string.password_reset_success_title)
        tvDescription.text = getString(R.string.password_reset_success_text)
        // After the switch, mbBackLogin is the only back button left, since mbBackToLogin is
        // removed.
        mbBackLogin.show()
        tilMail.hide()
        mbSend.remove()
        mbBackToLogin.remove()
    }
}
