/*
 * Collects registration data, checks it locally and passes it to the shared registration view
 * model, then moves to verification when a code arrives. setupViews wires two linked texts and a
 * debounced continue button. One linked text returns to login, and the other opens the terms and
 * privacy pages. The continue button runs validateAndSubmit. observeState listens to
 * verificationCode and navigates with that code as the argument, so submitting and navigating are
 * connected only through that flow.
 */
package com.tornevio.presentation.components.auth.registration

import android.os.SystemClock
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentRegistrationBinding
import com.tornevio.presentation.components.auth.BaseFragment
import extensions.clearFocus
import extensions.getText
import extensions.collectIn
import extensions.safeNavigate
import helpers.ExternalLinks
import helpers.clearError
import helpers.isEmpty
import helpers.linkText
import helpers.linkTexts
import links.LegalLinks
import forms.validateEmail
import forms.validatePassword

class RegistrationFragment :
    BaseFragment(R.layout.fragment_registration) {

    private val binding by viewBinding(FragmentRegistrationBinding::bind)

    override fun observeState() {
        super.observeState()

        lifecycleScope.collectIn(registrationViewModel.verificationCode()) {
            // A null code means no registration result yet, so nothing navigates.
            if (it != null)
                navController.safeNavigate(RegistrationFragmentDirections.toVerification(it))
        }
    }

    /**
     * Fills the {0} and {1} placeholders of the disclaimer with the terms and privacy strings, the
     * same resources that linkTexts later makes clickable inside this text.
     */
    private fun getDisclaimerText() : String {
        return getString(R.string.create_account_disclaimer)
            .replace("{0}", getString(R.string.create_account_terms))
            .replace("{1}", getString(R.string.create_account_privacy))
    }

    private fun onLoginLinkClicked() {
        // Pops this screen off the back stack instead of pushing a new login destination.
        navController.popBackStack()
    }

    private fun onTermsClicked() {
        ExternalLinks.open(this, LegalLinks.termsUrl())
    }

    private fun onPrivacyClicked() {
        ExternalLinks.open(this, LegalLinks.privacyUrl())
    }

    override fun setupViews() {
        val disclaimerText = getDisclaimerText()

        binding.mtvDescription.linkText(
            fullStringRes = R.string.create_account_text,
            linkStringRes = R.string.create_account_text_login
        ) {
            onLoginLinkClicked()
        }

        binding.mtvAgreements.linkTexts(
            fullText = disclaimerText,
            firstLinkRes = R.string.create_account_terms,
            secondLinkRes = R.string.create_account_privacy,
            onFirstClick = { onTermsClicked() },
            onSecondClick = { onPrivacyClicked() }
        )

        val lastClickTimes = LinkedHashMap<Int, Long>()
        // Ignores repeated clicks on the same view within 400 ms
        binding.btnContinue.setOnClickListener { view ->
            val uptimeMillis = SystemClock.uptimeMillis()
            // The stored time is updated even when a click is ignored, so steady tapping keeps
            // being dropped: clicks at 1000, 1300 and 1600 ms run only the first, since each 300
            // ms gap is not above 400.
            if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                validateAndSubmit()
            }
            lastClickTimes[view.id] = uptimeMillis
        }
    }

    private fun validateAndSubmit() {
        clearFocus()

        val emailField = binding.tilMail
        val passwordField = binding.tilPassword

        // Only the email and password errors are reset before rechecking.
        for (layout in listOf(passwordField, emailField)) {
            layout.clearError()
        }

        // The || chain stops at the first failing check, so with an empty name the surname, email
        // and password are not examined in that pass, and a single toast is shown.
        if (binding.tilName.isEmpty(getString(R.string.should_not_be_empty))
            || binding.tilSurname.isEmpty(getString(R.string.should_not_be_empty))
            || !validateEmail(emailField, getString(R.string.email_error))
            || !validatePassword(passwordField, getString(R.string.password_error))) {
            Toast.makeText(requireContext(), getString(R.string.data_not_valid), Toast.LENGTH_SHORT).show()
            return
        }

        val name = binding.tilName.getText()
        val surname = binding.tilSurname.getText()
        val email = emailField.getText()
        val password = passwordField.getText()
        val terms = binding.cbAgree.isChecked

        // The personal data agreement is always sent as true, while the terms agreement reflects
        // the checkbox; the result comes back through verificationCode in observeState.
        registrationViewModel.register(
            name = name,
            surname = surname,
            email = email,
            password = password,
            personalDataAgreementReceived = true,
            termsAgreementReceived = terms
        )
    }
}
