/*
 * Shows the deductible details of one trip. The trip id comes from the navigation arguments and is
 * handed to the injected view model. Each non-null model that the view model's deductible flow
 * emits is written into the views by populateData, which hides the subtitle and info message when
 * they are blank.
 */
package com.tornevio.presentation.components.trips.deductible

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentDeductibleBinding
import config.ConfigInstaller
import config.HostConfig
import extensions.collectIn
import extensions.setVisible
import kotlinx.coroutines.flow.filterNotNull
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

internal class DeductibleFragment : BaseFragment<DeductibleViewModel>(
    R.layout.fragment_deductible,
    DeductibleViewModel::class
) {

    private val binding by viewBinding(FragmentDeductibleBinding::bind)

    private val args by navArgs<DeductibleFragmentArgs>()

    /**
     * The lazy injection reads args.tripId the first time viewModel is accessed, so the navigation
     * arguments must already carry a trip id by then.
     */
    override val viewModel: DeductibleViewModel by inject { parametersOf(args.tripId) }

    init {
        ConfigInstaller(this, HostConfig.Builder().apply { setEnabled(true) }.build())
    }

    override fun setupViews() = Unit

    override fun observeData() {
        lifecycleScope.collectIn(viewModel.deductible.filterNotNull(), ::populateData)
    }

    private fun populateData(deductibleModel: DeductibleModel) {
        deductibleModel.run {
            binding.run {
                subtitleTextView.run {
                    text = subtitle
                    // isNotBlank treats whitespace-only text as empty, so a subtitle of "  " is
                    // hidden too.
                    setVisible(subtitle.isNotBlank())
                }
                infoMessageTextView.run {
                    text = infoMessage
                    setVisible(infoMessage.isNotBlank())
                }
                forNonAllInclusiveDataEntry.text = options.forNonAllInclusive
                forAllInclusiveDataEntry.text = options.forAllInclusive
                theftProtectionDataEntry.text = options.theftProtection
            }
        }
    }

}
