/*
 * Lists the fuel options passed in the navigation arguments. The fuelItem argument is converted to
 * a list and set on the adapter once in setupViews, with no view-model stream involved.
 */
package com.tornevio.presentation.components.options.fuel.info

import base.BaseFragment
import com.tornevio.databinding.FragmentFuelOptionsInfoBinding
import config.ConfigInstaller
import config.HostConfig
import extensions.addSpacing
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R

class FuelOptionsInfoFragment : BaseFragment<FuelOptionsViewModel>(
    R.layout.fragment_fuel_options_info,
    FuelOptionsViewModel::class
) {

    private val viewModelArgs: FuelOptionsInfoFragmentArgs by navArgs()

    private val binding: FragmentFuelOptionsInfoBinding by viewBinding(FragmentFuelOptionsInfoBinding::bind)
    private val adapter = FuelOptionsAdapter()

    init {
        // Applies the host configuration to this fragment
        ConfigInstaller(this, HostConfig.Builder().setEnabled(true).build())
    }

    override fun setupViews() {
        binding.rvFuelOptionsList.run {
            // The RecyclerView's own size is declared independent of its adapter contents, which
            // avoids relayout when items change.
            setHasFixedSize(true)
            adapter = this@FuelOptionsInfoFragment.adapter.apply {
                // Items come straight from the arguments, so the list only changes if the fragment
                // is opened with new arguments.
                setItems(viewModelArgs.fuelItem.toList())
            }
            // The spacing amount comes from the _16sdp dimension.
            addSpacing(true, resources.getDimensionPixelOffset(R.dimen._16sdp), 0, 0, 0)
        }
    }

}
