/*
 * Shows the account screen: a list of menu entries, each a string resource id, above the user's
 * full name and initials. Menu and user flows from MyAccountViewModel are combined and bound
 * together. A tapped entry's id is turned into a navigation direction or a view model action. Log
 * out navigates with dialog texts for a confirmation, whose answer comes back as a fragment
 * result; only a positive answer leads to logout. Small nested classes wrap private members so
 * they can be passed as function references.
 */
package com.tornevio.presentation.components.account

import adapter.AccountAdapter
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.tornevio.R
import com.tornevio.databinding.FragmentMyAccountBinding
import com.tornevio.domain.model.UserModel
import com.tornevio.presentation.common.action.dialog.ActionDialogParams
import com.tornevio.presentation.type.MyDetailsMode
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.internal.emptyVbCallback
import by.kirich1409.viewbindingdelegate.viewBinding
import extensions.addDivider
import extensions.collectIn
import extensions.runDelayed
import extensions.safeNavigate
import helpers.ExternalLinks
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import viewmodel.MyAccountViewModel

class MyAccountFragment :
    BaseFragment<MyAccountViewModel>(R.layout.fragment_my_account, MyAccountViewModel::class) {

    /**
     * Bound from the fragment's existing view by BindingFactory, so it can only be read once the
     * view has been created.
     */
    private val binding by viewBinding(BindingFactory(), emptyVbCallback())

    /**
     * Created with the fragment; the callback sends an entry's Int through AccountDetailsNavigator
     * into navigateToAccountDetails.
     */
    private val adapter = AccountAdapter(AccountDetailsNavigator(this)::navigateTo)

    /**
     * Lazy because resources need an attached fragment; the same inset is applied at both ends of
     * each divider.
     */
    private val dividerInset by lazy {
        resources.getDimensionPixelSize(R.dimen._16sdp)
    }

    /**
     * Collected on the view's lifecycle scope; combine emits nothing until menu has emitted and
     * user has emitted a non-null value.
     */
    override fun observeState() {
        // Each emission pairs the menu list with the user, and notifyUiState binds both.
        viewLifecycleOwner.lifecycleScope.collectIn(
            combine(
                viewModel.menu(),
                viewModel.user().filterNotNull()
            ) { data, user ->
                Pair(data, user)
            },
            UiStateNotifier(this)::notifyState
        )
    }

    override fun observeEvents() {
        // Collected on the fragment's own lifecycle scope rather than the view's, and each URL is
        // handed to ExternalLinks.open.
        lifecycleScope.collectIn(viewModel.webUrl, OpenUrlAction(this)::openUrl)
    }

    override fun setupViews() {
        binding.accountDetailsRecycler.apply {
            setHasFixedSize(true)
            adapter = this@MyAccountFragment.adapter
            addDivider(
                drawable = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.divider,
                    context.theme
                ),
                horizontalAddonStart = dividerInset,
                horizontalAddonEnd = dividerInset
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so the listener already exists when the log-out dialog posts its
        // result.
        setFragmentResultListener("ACTION_DIALOG_REQUEST_KEY") { key, bundle ->
            key.handleActionDialogResult(bundle)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The faq and data protection cases only run an action and return null, so nothing navigates;
     * every other id, unknown ones included through else, yields directions passed to
     * safeNavigate.
     */
    private fun navigateToAccountDetails(@StringRes text: Int) {
        viewModel.run {
            when (text) {
                R.string.contact_us -> MyAccountFragmentDirections.contactUs(R.string.contact_us)
                R.string.my_details -> MyAccountFragmentDirections.myDetails(MyDetailsMode.Details())
                R.string.my_benefits -> MyAccountFragmentDirections.myBenefits()
                R.string.manage_my_alerts -> MyAccountFragmentDirections.manageAlerts()
                R.string.faq -> {
                    openFaq()
                    null
                }
                R.string.settings -> MyAccountFragmentDirections.settings()
                R.string.quick_guide -> {
                    MyAccountFragmentDirections.quickGuide()
                }

                R.string.terms_conditions ->
                    MyAccountFragmentDirections.termsConditions()

                R.string.data_protection -> {
                    openDataProtection()
                    null
                }

                // Carries the title, subtitle and button texts for the confirmation; the answer
                // arrives in handleActionDialogResult.
                R.string.log_out -> MyAccountFragmentDirections.logOut(
                    ActionDialogParams(
                        title = R.string.logout_alert_title,
                        subtitle = R.string.logout_alert_subtitle,
                        buttonTitle = R.string.logout_alert_button_text
                    )
                )

                else -> MyAccountFragmentDirections.defaultScreen()
            }?.let {
                navController().safeNavigate(it)
            }
        }
    }

    private fun notifyUiState(data: Pair<List<Int>, UserModel>) {
        data.let { (menu, user) ->
            bind(user)
            adapter.submitList(menu)
        }
    }

    private fun bind(model: UserModel) {
        binding.run {
            // For name Ana and surname Lee this gives "Ana Lee" and initials "AL"; an empty
            // surname gives initials "A".
            detailsName.text = String.format("%s %s", model.name, model.surname)
            // A part for which firstOrNull returns null is left out, not printed as "null".
            detailsInitials.text = String.format(
                "%s%s",
                model.name.firstOrNull() ?: "",
                model.surname.firstOrNull() ?: ""
            )
        }
    }

    private fun String.handleActionDialogResult(data: Bundle) {
        if (data.getBoolean("ACTION_DIALOG_RESULT_KEY", false)) {
            // Logout runs only when the bundle holds true under ACTION_DIALOG_RESULT_KEY; a
            // missing key counts as false.
            runDelayed(250L) {
                viewModel.logout()
            }
        }
    }

    /**
     * Nested classes may call the outer class's private members, which lets these wrappers expose
     * them as method references.
     */
    class AccountDetailsNavigator(private val fragment: MyAccountFragment) {

        fun navigateTo(text: Int) {
            fragment.navigateToAccountDetails(text)
        }
    }

    private class OpenUrlAction(private val fragment: Fragment) {
        suspend fun openUrl(url: String) {
            ExternalLinks.open(fragment, url)
        }
    }

    private class UiStateNotifier(private val fragment: MyAccountFragment) {
        suspend fun notifyState(uiState: Pair<List<Int>, UserModel>) =
            fragment.notifyUiState(uiState)
    }

    /**
     * Binds rather than inflates, so it reuses the fragment's view, and requireView throws if no
     * view exists yet.
     */
    private class BindingFactory : (Fragment) -> FragmentMyAccountBinding {
        override fun invoke(fragment: Fragment) =
            FragmentMyAccountBinding.bind(fragment.requireView())
    }
}
