package com.tornevio.presentation.components.trips.deductible

import af.collectFlow
import af.showIf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import kotlinx.coroutines.flow.filterNotNull
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import pi.DeductibleFragmentArgs
import pi.DeductibleViewModel
import sg.DeductibleBinding
import ug.DeductibleModel
import uj.ConfigInstaller
import uj.HostConfig
import ze.BaseFragment

internal class DeductibleFragment : BaseFragment<DeductibleViewModel>(
    layoutResId = R.layout.fragment_deductible,
    vmClass = DeductibleViewModel::class
) {

    private val binding by viewBinding(DeductibleBinding::bind)

    private val args by navArgs<DeductibleFragmentArgs>()

    /**
     * The view model is created with the trip id taken from the navigation arguments, so each trip
     * gets its own instance.
     */
    override val viewModel: DeductibleViewModel by inject { parametersOf(args.tripId) }

    init {
        ConfigInstaller(this, HostConfig.Builder().apply { setEnabled(true) }.build())
    }

    override fun setup() = Unit

    override fun observeData() {
        // Null values are dropped, so the views are only filled once a model has arrived.
        lifecycleScope.collectFlow(viewModel.deductible.filterNotNull(), ::populateData)
    }

    private fun populateData(deductibleModel: DeductibleModel) {
        deductibleModel.run {
            binding.run {
                subtitleTextView.run {
                    text = subtitle
                    // Blank text hides the view rather than leaving an empty gap.
                    showIf(subtitle.isNotBlank())
                }
                infoMessageTextView.run {
                    text = infoMessage
                    showIf(infoMessage.isNotBlank())
                }
                // The three option rows are always shown, even when their text is empty.
                forNonAllInclusiveDataEntry.text = options.forNonAllInclusive
                forAllInclusiveDataEntry.text = options.forAllInclusive
                theftProtectionDataEntry.text = options.theftProtection
            }
        }
    }

}
