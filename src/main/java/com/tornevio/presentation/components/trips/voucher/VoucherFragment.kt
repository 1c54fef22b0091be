/*
 * Shows a trip's voucher information as a list: the trip id from the navigation arguments goes
 * into the view model's creation, the list gets one shared adapter, and the view model's items are
 * collected into that adapter.
 */
package com.tornevio.presentation.components.trips.voucher

import adapters.ItemsAdapter
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentVoucherBinding
import config.ConfigInstaller
import config.HostConfig
import extensions.addSpacing
import extensions.collectIn
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import voucher.VoucherViewModel

class VoucherFragment : BaseFragment<VoucherViewModel>(R.layout.fragment_voucher, VoucherViewModel::class) {

    private val binding by viewBinding(FragmentVoucherBinding::bind)
    private val args: VoucherFragmentArgs by navArgs()
    /**
     * Injection is lazy, so args.tripId is read only when the view model is first used.
     */
    override val viewModel: VoucherViewModel by inject { parametersOf(args.tripId) }

    private val adapter = ItemsAdapter()

    init {
        // Host configuration with elevation enabled, bound to this fragment
        ConfigInstaller(this, HostConfig.Builder().setHostElevation(true).build())
    }

    override fun setupViews()
    {
        with(binding) {
            rvVoucherInfo.setHasFixedSize(true)
            rvVoucherInfo.adapter = adapter
            // Spacing is the _13sdp dimension in pixels; the other three spacing arguments are 0.
            rvVoucherInfo.addSpacing(true, resources.getDimensionPixelSize(R.dimen._13sdp), 0, 0, 0)
        }
    }

    override fun observeData() {
        // Each value collected from viewModel.items in the lifecycle scope is passed to the
        // adapter's notifyItems.
        lifecycleScope.collectIn(viewModel.items, adapter::notifyItems)
    }
}
