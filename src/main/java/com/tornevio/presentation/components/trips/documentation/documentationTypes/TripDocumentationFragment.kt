/*
 * Shows a trip's documentation items in a list and, for an incomplete item, opens an external
 * login link built from a token that the view model emits. Tapping an item stores its id and asks
 * the view model to request documentation. The startDocumentationFlow event then carries a token
 * and a flag, and these become a deep link intent, with a store page as the fallback. When a Uri
 * with success=true later arrives in the back-stack saved state under "deepLinkData", the stored
 * id is marked for the current trip. The tripModel state drives the path view, and the
 * documentations flow drives the adapter list.
 */
package com.tornevio.presentation.components.trips.documentation.documentationTypes

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentTripDocumentationBinding
import com.tornevio.domain.model.TripModel
import config.ConfigInstaller
import config.HostConfig
import documentationadapter.DocumentationAdapter
import extensions.collectIn
import model.DocumentationItemModel
import tripdocumentation.TripDocumentationViewModel

class TripDocumentationFragment : BaseFragment<TripDocumentationViewModel>(R.layout.fragment_trip_documentation, TripDocumentationViewModel::class) {
    private val binding by viewBinding(FragmentTripDocumentationBinding::bind)
    /**
     * Each row click is routed to navigateToDocumentation.
     */
    private val documentationAdapter = DocumentationAdapter(this::navigateToDocumentation)
    /**
     * Written on each tap of an incomplete item and read later by startDocumentation and the
     * deep-link observer; it stays null until the first tap.
     */
    private var selectedItemId: Int? = null
    private var resumed: Boolean = false

    init {
        // Attaches the screen host configuration to this fragment
        ConfigInstaller(this, HostConfig.build { setEnabled(true) })
    }


    override fun setupViews() {

        setupDeepLink()

        binding.myRidesDocumentationListRecyclerView.apply {
            this.adapter = documentationAdapter
            setHasFixedSize(true)
        }

        // Pushes the trip already held in tripModel (null if none yet) into setCurrentTrip
        // before loadDocumentation runs.
        viewModel.setCurrentTrip(viewModel.tripModel.value)

        viewModel.loadDocumentation()

    }

    override fun observeEvents() {
        lifecycleScope.collectIn(viewModel.startDocumentationFlow, ::startDocumentation)
    }

    override fun observeState() {
        lifecycleScope.collectIn(viewModel.tripModel, ::displayDetails)

        lifecycleScope.collectIn(viewModel.documentations, ::notifyUI)
    }

    private fun setupDeepLink() {
        // Observed with viewLifecycleOwner, so the observer is removed together with the
        // fragment's view.
        navController()
            .currentBackStackEntry
            ?.savedStateHandle
            ?.getLiveData<Uri>("deepLinkData")
            ?.observe(viewLifecycleOwner) { deepLinkData ->
                deepLinkData?.let { data ->
                    if (data.getBooleanQueryParameter("success", false)) {
                        // Example: after tapping item id 1 and returning with success=true,
                        // markDocumentation receives the trip id and 1, and either one may be
                        // null.
                        viewModel.markDocumentation(viewModel.tripModel.value?.id, selectedItemId)
                        // Redraws every row so the marked state shows without a new list being
                        // submitted.
                        documentationAdapter.notifyDataSetChanged()
                    }
                }
            }
    }

    private fun displayDetails(trip: TripModel?) {
        // A null trip returns early and leaves the path view unchanged.
        binding.tripPathView.setData(trip ?: return)
    }

    private fun navigateToDocumentation(documentation: DocumentationItemModel) {

        // Completed items do nothing, and selectedItemId is stored before the trip check, so it
        // changes even when no trip id exists and no request is sent.
        if (documentation.isCompleted) return
        selectedItemId = documentation.documentationId
        val tripId = viewModel.tripModel.value?.id ?: return
        viewModel.requestDocumentation(tripId, documentationId = documentation.documentationId, fromInsypt = true)

    }

    private fun notifyUI(items: List<DocumentationItemModel>?) {
        documentationAdapter.submitList(items)
    }

    private fun startDocumentation(loginData: Pair<String, Boolean>) {
        // Nothing happens when the flag is false.
        if (loginData.second) {
            // Only id 0 maps to "pickup"; any other id, or null, gives "dropoff", so id 2 yields
            // step=dropoff.
            val isPickup = (selectedItemId == 0)
            val stepName = if (isPickup) "pickup" else "dropoff"
            val deepLink = "vis://login?token=${loginData.first}&language=${viewModel.language}&step=$stepName"
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(deepLink)
            }
            // If no installed activity can handle the link, the store page opens instead.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(intent)
            } else {
                openStore()
            }
        }
    }

    private fun openStore() {
        // Tries the market URI first, and on any exception falls back to the web store URL.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eindesein.vis")))
        } catch (e: java.lang.Exception) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.eindesein.vis")))
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.setInForeground(false)
        resumed = false
    }

}
