/*
 * Shows deductible option details, with the view model built from the navigation arguments' params
 * and its deductibleItems stream feeding a list adapter. setupViews hides three layout groups,
 * sets two label texts, shows the description list and sets the host title from the same params.
 */
package com.tornevio.presentation.components.options.deductible

import base.BaseFragment
import com.tornevio.databinding.FragmentDeductibleBinding
import config.ConfigInstaller
import config.HostConfig
import extensions.collectIn
import extensions.remove
import extensions.show
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class DeductibleOptionsInfoFragment : BaseFragment<DeductibleOptionsViewModel>(
    R.layout.fragment_deductible,
    DeductibleOptionsViewModel::class
) {

    /**
     * Koin resolves the view model lazily with viewModelArgs.params as its parameter, so the
     * navigation arguments must be available on first access.
     */
    override val viewModel: DeductibleOptionsViewModel by inject { parametersOf(viewModelArgs.params) }
    private val binding: FragmentDeductibleBinding by viewBinding(FragmentDeductibleBinding::bind)
    private val adapter = DeductibleAdapter()

    private val viewModelArgs: DeductibleOptionsInfoFragmentArgs by navArgs()

    init {
        // Applies the host configuration to this fragment
        ConfigInstaller(this, HostConfig.Builder().setEnabled(true).build())
    }

    override fun observeViewModel() {
        // Every emission of deductibleItems is passed to adapter.notifyItems, and collection runs
        // in the fragment's lifecycleScope.
        lifecycleScope.collectIn(viewModel.deductibleItems, adapter::notifyItems)
    }

    override fun setupViews() {
        with(binding) {

            // These groups are taken out of the layout so only the relabelled fields and the
            // description list remain.
            groupDamage.remove()
            groupLiability.remove()
            groupCurrentDeductible.remove()

            excessValueLabel.setText(R.string.reduction_text)
            fixedAmountLabel.setText(R.string.deductible_text)

            rvDamageDescriptions.show()
            // This is the same adapter instance that observeViewModel feeds, so items arrive in
            // the list that is visible.
            rvDamageDescriptions.adapter = adapter
        }

        val title = viewModelArgs.params.title
        ConfigInstaller(this).setTitle(title)

    }

}
