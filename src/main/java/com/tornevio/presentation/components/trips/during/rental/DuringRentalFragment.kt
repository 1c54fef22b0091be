/*
 * Hosts the during-rental screen with its host configuration enabled; setupViews adds no views or
 * observers of its own.
 */
package com.tornevio.presentation.components.trips.during.rental

import base.BaseFragment
import com.tornevio.R
import config.ConfigInstaller
import config.HostConfig
import duringrental.DuringRentalViewModel

class DuringRentalFragment : BaseFragment<DuringRentalViewModel>(R.layout.fragment_during_rental, DuringRentalViewModel::class) {

    init {
        // Attaches the screen host configuration to this fragment
        ConfigInstaller(this, HostConfig.build { setEnabled(true) })
    }

    override fun setupViews() {}

}
