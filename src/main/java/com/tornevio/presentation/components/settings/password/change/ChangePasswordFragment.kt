package com.tornevio.presentation.components.settings.password.change

import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.tornevio.R
import com.tornevio.databinding.FragmentChangePasswordBinding
import af.hideKeyboard
import af.launchCollect
import af.textOf
import fj.clearError
import fj.showError
import fj.validateNotEmpty
import hi.ChangePasswordViewModel
import tv.e_2
import uj.ConfigInstaller
import uj.HostConfig
import ze.BaseFragment

class ChangePasswordFragment :
    BaseFragment<ChangePasswordViewModel>(
        R.layout.fragment_change_password,
        ChangePasswordViewModel::class,
    ) {

    private val binding: FragmentChangePasswordBinding by r5.e_2.e(
        this,
        { fragment: Fragment -> FragmentChangePasswordBinding.bind(fragment.requireView()) },
        s5.a_2.a(),
    )

    init {
        ConfigInstaller(this, HostConfig { backEnabled(true) })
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
                // The timestamp is stored on every tap, even ignored ones, so steady tapping keeps
                // being ignored. Taps at 1000, 1300 and 1800 ms: the second is 300 ms after the
                // first and is dropped; the third is 500 ms after the second and submits.
                if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                    checkFieldsAndSubmit()
                }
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
                // all stops at the first empty field, so only that field gets its error on this
                // attempt.
                it.validateNotEmpty(getString(R.string.password_error))
            }

            // Checked outside the if, so a mismatch error shows even when a field is empty.
            val passwordEqual = passwordsMatch()

            if (passwordEqual && formComplete) {
                viewModel.submit()
            }
        }
    }

    fun passwordsMatch(): Boolean {
        binding.apply {
            // Cleared first so an old mismatch error goes away once the fields match.
            tilRepeatPassword.clearError()

            val equal = tilNewPassword.textOf == tilRepeatPassword.textOf

            if (!equal) {
                tilRepeatPassword.showError(getString(R.string.app_password_error_match))
            }

            return equal
        }
    }

    override fun observeFields() {
        launchCollect(lifecycleScope, viewModel.submitEnabled) { binding.btnSubmit.isEnabled = it }

        binding.apply {
            launchCollect(lifecycleScope, e_2.a(tilCurrentPassword.editText!!)) {
                // The view model gets trimmed text, and submit uses those values.
                viewModel.setCurrentPassword(it.toString().trim())
            }
            launchCollect(lifecycleScope, e_2.a(tilNewPassword.editText!!)) {
                viewModel.setNewPassword(it.toString().trim())
            }
            launchCollect(lifecycleScope, e_2.a(tilRepeatPassword.editText!!)) {
                viewModel.setRepeatPassword(it.toString().trim())
            }
        }
    }

    override fun observePasswordChanged() {
        launchCollect(lifecycleScope, viewModel.passwordChanged.flow) {
            binding.apply {

                Snackbar.make(
                    root,
                    getString(R.string.password_changed_successfully),
                    Snackbar.LENGTH_SHORT
                ).show()

                // Clearing the fields also sends empty values to the view model through the text
                // observers above.
                tilCurrentPassword.editText?.setText(null)
                tilRepeatPassword.editText?.setText(null)
                tilNewPassword.editText?.setText(null)
                navController.popBackStack()
            }
        }
    }
}
