package com.tornevio.presentation.components.options.fuel.info

import af.applyPadding
import ai.FuelOptionsArgsViewModel
import ai.FuelOptionsViewModel
import androidx.navigation.fragment.navArgs
import bi.FuelOptionsAdapter
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import sg.FuelOptionsInfoBinding
import uj.ConfigInstaller
import uj.HostConfig
import ze.BaseFragment

class FuelOptionsInfoFragment : BaseFragment<FuelOptionsViewModel>(
    R.layout.fragment_fuel_options_info,
    FuelOptionsViewModel::class
) {

    private val viewModelArgs: FuelOptionsArgsViewModel by navArgs()

    private val binding: FuelOptionsInfoBinding by viewBinding(FuelOptionsInfoBinding::bind)
    private val adapter = FuelOptionsAdapter()

    init {
        // Applies the host configuration to this fragment
        ConfigInstaller(this, HostConfig.build { enabled = true })
    }

    override fun onSetupViews() {
        binding.rvFuelOptionsList.run {
            setHasFixedSize(true)
            // The qualifier is needed because inside run, adapter means the RecyclerView's own
            // property.
            adapter = this@FuelOptionsInfoFragment.adapter.apply {
                // The list comes only from the navigation arguments. It is set once here and is
                // not observed.
                setItems(viewModelArgs.fuelItem.toList())
            }
            applyPadding(true, resources.getDimensionPixelOffset(R.dimen._16sdp), 0, 0, 0)
        }
    }

}
