/*
 * Shows the terms items from the view model in a recycler list and opens an item's url externally
 * when it is tapped. Items reach the list only through observeViewModel, which passes each
 * emission of terms() to the adapter.
 */
package com.tornevio.presentation.components.terms

import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentTermsBinding
import config.ConfigInstaller
import config.HostConfig
import extensions.addSpacing
import extensions.collectIn
import helpers.ExternalLinks

class TermsFragment : BaseFragment<TermsViewModel>(R.layout.fragment_terms, TermsViewModel::class) {
	private val binding by viewBinding(FragmentTermsBinding::bind)
	private val adapter = TermsAdapter { item ->
		ExternalLinks.open(this, item.url)
	}

	init {
		// Attaches the screen configuration to this fragment
		ConfigInstaller(this, HostConfig.Builder().apply { setEnabled(true) }.build())
	}

	override fun observeViewModel(): Unit = with(viewModel) {
		// Each list emitted by terms() is passed to notifyItems for as long as lifecycleScope is
		// active.
		lifecycleScope.collectIn(terms(), adapter::notifyItems)
	}

	override fun setupViews(): Unit = with(binding.recycler) {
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
