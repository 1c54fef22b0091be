package com.tornevio.presentation.components.options.deductible

import af.gone
import af.launchCollect
import af.visible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import sg.DeductibleBinding
import uj.ConfigInstaller
import uj.HostConfig
import yh.DeductibleAdapter
import ze.BaseFragment
import zh.DeductibleArgsViewModel
import zh.DeductibleOptionsViewModel

class DeductibleOptionsInfoFragment : BaseFragment<DeductibleOptionsViewModel>(
    R.layout.fragment_deductible,
    DeductibleOptionsViewModel::class
) {

    /**
     * Koin resolves this lazily, so navArgs is first read here. The fragment arguments must be
     * present before viewModel is touched.
     */
    override val viewModel: DeductibleOptionsViewModel by inject { parametersOf(viewModelArgs.params) }
    private val binding: DeductibleBinding by viewBinding(DeductibleBinding::bind)
    private val adapter = DeductibleAdapter()

    private val viewModelArgs: DeductibleArgsViewModel by navArgs()

    init {
        // Applies the host configuration to this fragment
        ConfigInstaller(this, HostConfig.build { enabled = true })
    }

    override fun onBindViewModel() {
        // Every emission of deductibleItems is handed to the adapter for as long as the collection
        // runs.
        lifecycleScope.launchCollect(viewModel.deductibleItems, adapter::notifyItems)
    }

    override fun onSetupViews() {
        with(binding) {

            // The shared layout's damage, liability and current-deductible groups are hidden. Only
            // the description list is shown.
            groupDamage.gone()
            groupLiability.gone()
            groupCurrentDeductible.gone()

            // The same labels are reused with deductible-specific text.
            excessValueLabel.setText(R.string.reduction_text)
            fixedAmountLabel.setText(R.string.deductible_text)

            rvDamageDescriptions.visible()
            rvDamageDescriptions.adapter = adapter
        }

        val title = viewModelArgs.params.title
        ConfigInstaller(this).update(title)

    }

}
