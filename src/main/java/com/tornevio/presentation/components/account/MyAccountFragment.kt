package com.tornevio.presentation.components.account

import adapter.AccountAdapter
import android.content.Context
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
import core.BaseFragment
import extensions.addDivider
import extensions.collectIn
import extensions.runDelayed
import extensions.safeNavigate
import ks.n_2
import links.openUrl
import ps.j_2
import r5.e_2
import s5.a_2
import viewmodel.MyAccountViewModel

class MyAccountFragment :
    BaseFragment<MyAccountViewModel>(R.layout.fragment_my_account, MyAccountViewModel::class) {

    private val binding by e_2.e(this, BindingFactory(), a_2.a())

    /**
     * Menu clicks pass the item's string resource id to navigateToAccountDetails.
     */
    private val adapter = AccountAdapter(AccountDetailsNavigator(this)::navigateTo)

    private val dividerInset by lazy {
        // The same inset is used at both ends of every divider.
        resources.getDimensionPixelSize(R.dimen._16sdp)
    }

    override fun observeState() {
        // Each emission pairs the saved menu list with the user, and notifyUiState binds both.
        collectIn(
            lifecycleScope,
            j_2.G(
                viewModel.savedState(),
                j_2.y(viewModel.user())
            ) { data, user ->
                Pair(data, user)
            },
            UiStateNotifier(this)::notifyState
        )
    }

    override fun observeUrls() {
        collectIn(lifecycleScope, viewModel.webUrl, OpenUrlAction(requireContext())::openUrl)
    }

    override fun setupViews() {
        binding.accountDetailsRecycler.apply {
            // Item changes are assumed not to change the list's own size.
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
        // Registered in onCreate, so the listener exists before the view does and still applies
        // after the view is recreated.
        setFragmentResultListener("ACTION_DIALOG_REQUEST_KEY") { key, bundle ->
            key.handleActionDialogResult(bundle)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun navigateToAccountDetails(@StringRes text: Int) {
        viewModel.run {
            // Each branch yields a navigation target or null. FAQ and data protection open a URL
            // and return null, so nothing is navigated. Unknown ids go to the default screen.
            when (text) {
                R.string.contact_us -> MainNavigator.contactUs(R.string.contact_us)
                R.string.my_details -> MainNavigator.myDetails(MyDetailsMode.Details())
                R.string.my_benefits -> MainNavigator.myBenefits()
                R.string.manage_my_alerts -> MainNavigator.manageAlerts()
                R.string.faq -> {
                    openFaq()
                    null
                }
                R.string.settings -> MainNavigator.settings()
                R.string.quick_guide -> {
                    MainNavigator.quickGuide()
                }

                R.string.terms_conditions ->
                    MainNavigator.termsConditions()

                R.string.data_protection -> {
                    openDataProtection()
                    null
                }

                R.string.log_out -> MainNavigator.logOut(
                    ActionDialogParams(
                        titleRes = R.string.logout_alert_title,
                        bodyRes = R.string.logout_alert_subtitle,
                        confirmationRes = R.string.logout_alert_button_text
                    )
                )

                else -> MainNavigator.defaultScreen()
            }?.let {
                // Runs only for a non-null target.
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
            // Name and surname are joined by a single space.
            detailsName.text = String.format("%s %s", model.name, model.surname)
            // A part for which f1 returns null is left out, not printed as "null".
            detailsInitials.text = String.format(
                "%s%s",
                n_2.f1(model.name) ?: "",
                n_2.f1(model.surname) ?: ""
            )
        }
    }

    private fun String.handleActionDialogResult(data: Bundle) {
        // Logout runs only on an explicit true. A missing key counts as not confirmed.
        if (data.getBoolean("ACTION_DIALOG_RESULT_KEY", false)) {
            // Logout starts 250 ms after confirmation, not immediately.
            runDelayed(250L) {
                viewModel.logout()
            }
        }
    }

    class AccountDetailsNavigator(private val fragment: MyAccountFragment) {

        fun navigateTo(text: Int) {
            fragment.navigateToAccountDetails(text)
        }
    }

    private class OpenUrlAction(private val context: Context) {
        suspend fun openUrl(url: String) {
            context.openUrl(url)
        }
    }

    private class UiStateNotifier(private val fragment: MyAccountFragment) {
        suspend fun notifyState(uiState: Pair<List<Int>, UserModel>) =
            fragment.notifyUiState(uiState)
    }

    /**
     * Reads requireView(), so the binding must not be used before the view is created.
     */
    private class BindingFactory : (Fragment) -> FragmentMyAccountBinding {
        override fun invoke(fragment: Fragment) =
            FragmentMyAccountBinding.bind(fragment.requireView())
    }
}
