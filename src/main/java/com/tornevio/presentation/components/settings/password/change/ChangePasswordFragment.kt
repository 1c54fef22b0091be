/*
 * Drives a password-change form whose three fields feed ChangePasswordViewModel and whose submit
 * button follows the view model's submitEnabled flow. Each text change is trimmed and pushed to
 * the view model. A tap first validates locally (non-empty fields and matching new and repeated
 * passwords) and only then calls submit. When the view model emits passwordChanged, the fragment
 * shows a snackbar, clears the fields and pops back.
 */
package com.tornevio.presentation.components.settings.password.change

import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.tornevio.R
import com.tornevio.databinding.FragmentChangePasswordBinding
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.internal.emptyVbCallback
import by.kirich1409.viewbindingdelegate.viewBinding
import config.ConfigInstaller
import config.HostConfig
import extensions.collectIn
import extensions.getText
import extensions.hideKeyboard
import helpers.clearError
import helpers.isEmpty
import helpers.showError
import reactivecircus.flowbinding.android.widget.textChanges

class ChangePasswordFragment :
    BaseFragment<ChangePasswordViewModel>(
        R.layout.fragment_change_password,
        ChangePasswordViewModel::class,
    ) {

    private val binding: FragmentChangePasswordBinding by viewBinding(
        { fragment: Fragment -> FragmentChangePasswordBinding.bind(fragment.requireView()) },
        emptyVbCallback(),
    )

    init {
        ConfigInstaller(this, HostConfig.Builder().setEnabled(true).build())
    }

    override fun setupViews() {
        binding.apply {
            listOf(
                tilCurrentPassword,
                tilNewPassword,
                tilRepeatPassword
            ).forEach {
                it.clearError()
            }
            // Ignore repeated taps on the same view within 400 ms
            val lastClickTimes = LinkedHashMap<Int, Long>()
            btnSubmit.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                // A view never tapped before gets 0 from getOrDefault, so its first tap always
                // passes; a second tap 300 ms later gives 300, which is not above 400, and is
                // dropped.
                if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                    checkFieldsAndSubmit()
                }
                // The time is stored even for dropped taps, so steady tapping every 300 ms keeps
                // pushing the window forward and nothing after the first tap gets through.
                lastClickTimes[view.id] = uptimeMillis
            }
        }
    }

    private fun checkFieldsAndSubmit() {
        hideKeyboard()

        binding.apply {
            val formComplete = listOf(
                tilCurrentPassword,
                tilNewPassword,
                tilRepeatPassword
            ).all {
                // all stops at the first field that fails, so later empty fields are not checked
                // and get no error on that tap.
                !it.isEmpty(getString(R.string.password_error))
            }

            // This runs before the combined check, so a mismatch error shows even when some field
            // is empty.
            val passwordEqual = passwordsMatch()

            if (passwordEqual && formComplete) {
                viewModel.submit()
            }
        }
    }

    fun passwordsMatch(): Boolean {
        binding.apply {
            tilRepeatPassword.clearError()

            // Two empty fields compare equal, which leaves emptiness to the isEmpty check.
            val equal = tilNewPassword.getText() == tilRepeatPassword.getText()

            if (!equal) {
                tilRepeatPassword.showError(getString(R.string.app_password_error_match))
            }

            return equal
        }
    }

    override fun observeViewModel() {
        lifecycleScope.collectIn(viewModel.submitEnabled) { binding.btnSubmit.isEnabled = it }

        binding.apply {
            // The !! throws if the layout gives this input layout no edit text.
            lifecycleScope.collectIn(tilCurrentPassword.editText!!.textChanges()) {
                viewModel.setCurrentPassword(it.toString().trim())
            }
            lifecycleScope.collectIn(tilNewPassword.editText!!.textChanges()) {
                viewModel.setNewPassword(it.toString().trim())
            }
            lifecycleScope.collectIn(tilRepeatPassword.editText!!.textChanges()) {
                viewModel.setRepeatPassword(it.toString().trim())
            }
        }
    }

    override fun observeEvents() {
        lifecycleScope.collectIn(viewModel.passwordChanged.flow) {
            binding.apply {

                Snackbar.make(
                    root,
                    getString(R.string.password_changed_successfully),
                    Snackbar.LENGTH_SHORT
                ).show()

                // Clearing the fields fires the text-change collectors, so the view model receives
                // empty values before the screen is popped.
                tilCurrentPassword.editText?.setText(null)
                tilRepeatPassword.editText?.setText(null)
                tilNewPassword.editText?.setText(null)
                navController.popBackStack()
            }
        }
    }
}
