package com.tornevio.presentation.components.terms

import af.addSpacing
import af.observeFlow
import androidx.lifecycle.lifecycleScope
import com.tornevio.R
import fj.LinkOpener
import mi.TermsViewModel
import ni.TermsAdapter
import r5.viewBinding
import sg.TermsBinding
import uj.ConfigInstaller
import uj.HostConfig
import ze.BaseFragment

class TermsFragment : BaseFragment<TermsViewModel>(R.layout.fragment_terms, TermsViewModel::class) {
	private val binding by viewBinding { fragment -> TermsBinding.bind(fragment.requireView()) }
	/**
	 * The click lambda calls requireContext only when an item is tapped, and the fragment is
	 * attached by then.
	 */
	private val adapter = TermsAdapter { item ->
		LinkOpener.open(context = requireContext(), link = item.url)
	}

	init {
		// Attaches the screen configuration to this fragment
		ConfigInstaller(this, HostConfig.Builder().apply { setEnabled(true) }.build())
	}

	override fun observeViewModel(): Unit = with(viewModel) {
		observeFlow(lifecycleScope, flow = terms(), action = adapter::notifyItems)
	}

	override fun setupViews(): Unit = with(binding.recycler) {
		// Item updates never change the list's own size, so the list need not re-measure itself.
		setHasFixedSize(true)
		adapter = this@TermsFragment.adapter

		addSpacing(
			true,
			resources.getDimensionPixelOffset(R.dimen._16sdp),
			null,
			null,
			null
		)
	}
}
