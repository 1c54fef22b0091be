/*
 * Shows the user's benefit code with a personal greeting and lets them share the benefit's mail
 * text through the system share sheet. observeViewModel pairs each emission of the view model's
 * benefit flow with the user value read once when observation starts. notifyUiState then writes
 * the greeting and code to the views and keeps the share text in a field. The invite button's
 * handler reads that field and the code view, so tapping it does nothing until a first benefit has
 * been rendered.
 */
package com.tornevio.presentation.components.benefits

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import benefitsviewmodel.BenefitsViewModel
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentBenefitsBinding
import com.tornevio.domain.model.Benefit
import com.tornevio.domain.model.UserModel
import config.ConfigInstaller
import config.HostConfig
import extensions.collectIn
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

class BenefitsFragment : BaseFragment<BenefitsViewModel>(R.layout.fragment_benefits, BenefitsViewModel::class) {

    private val binding by viewBinding(FragmentBenefitsBinding::bind)

    /**
     * Kept between renders so the click handler can share it without reading the flow; it stays
     * null until notifyUiState has run at least once.
     */
    private var mailShareText: String? = null

    init {
        ConfigInstaller(this, HostConfig.Builder().setEnabled(true).build())
    }

    override fun setupViews() {
        binding.mbInvite.setOnClickListener { shareBenefit() }
    }

    override fun observeViewModel() {
        lifecycleScope.collectIn(
            viewModel.benefit.combine(flowOf(viewModel.user)) { benefit, user ->
                benefit to user
            },
            ::notifyUiState
        )
    }

    private fun notifyUiState(state: Pair<Benefit, UserModel>) {
        val benefit = state.first
        val user = state.second
        binding.tvGreeting.text = resources.getString(R.string.TextView_Text) + " " + user.name + ",\n\n" + resources.getString(R.string.benefits_text_1)
        binding.tvCode.text = benefit.benefitsCode
        mailShareText = benefit.mailShareText
    }

    private fun shareBenefit() {
        if (binding.tvCode.text.toString().isNotEmpty()) {
            if (!mailShareText.isNullOrEmpty()) {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    mailShareText
                )
                startActivity(Intent.createChooser(sendIntent, "Share via"))
            }
        }
    }
}
