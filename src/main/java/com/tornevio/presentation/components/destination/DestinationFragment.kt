/*
 * Lets the user search for a place and returns the picked row to the calling screen as a fragment
 * result. Text typed into the search field is debounced and sent to the presenter's doSearch. The
 * presenter's searchResults flow is turned into list diffs by the adapter, and those diffs control
 * the list and the not-found label. Navigation args set the presenter's search type, the toolbar
 * title and the result key.
 */
package com.tornevio.presentation.components.destination

import adapter.DestinationAdapter
import analytics.Analytics
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentDestinationBinding
import com.tornevio.domain.type.SearchType
import com.tornevio.presentation.type.DestinationKey
import com.tornevio.presentation.type.DestinationType
import config.ConfigInstaller
import config.HostConfig
import destination.DestinationPresenter
import extensions.addDecorations
import extensions.collectIn
import extensions.hideKeyboard
import extensions.setResult
import extensions.setVisible
import extensions.setupClearButton
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import org.koin.androidx.viewmodel.ext.android.viewModel as koinViewModel
import org.koin.core.parameter.parametersOf
import reactivecircus.flowbinding.android.widget.afterTextChanges

class DestinationFragment : BaseFragment<DestinationPresenter>(
    R.layout.fragment_destination,
    DestinationPresenter::class,
) {
    /**
     * Koin builds the presenter with args.searchType as its parameter, so the navigation args are
     * read on first access.
     */
    private val presenter: DestinationPresenter by koinViewModel {
        parametersOf(args.searchType)
    }

    private val args by navArgs<DestinationFragmentArgs>()

    private val binding by viewBinding(FragmentDestinationBinding::bind)
    private val spacing by lazy { resources.getDimensionPixelSize(com.tornevio.R.dimen._16sdp) }
    /**
     * The helper is built with an enabled HostConfig; setupViews sets its title later.
     */
    private var toolbarHelper: ConfigInstaller = ConfigInstaller(
        this,
        HostConfig.Builder().apply {
            setEnabled(true)
        }.build(),
    )
    private val adapter by lazy {
        // A row tap closes the keyboard first, and the result bundle carries args.type alongside
        // the chosen model.
        DestinationAdapter { rideModel ->
            hideKeyboard()
            // Hands the selected ride back to the caller, keyed by the destination key
            setResult(
                args.key.name, bundleOf(
                    "DESTINATION_TYPE_EXTRA_KEY" to args.type,
                    "DESTINATION_VALUE_EXTRA_KEY" to rideModel,
                )
            )
        }
    }

    override fun createPresenter(): DestinationPresenter = presenter

    override fun setupViews() = with(binding) {
        // A CITY search takes its title from departure or destination; otherwise only the
        // MY_DETAILS_CITY and MY_DETAILS_COUNTRY keys set a title, and any other key leaves it as
        // it is.
        if (args.searchType == SearchType.CITY) {
            when (args.type) {
                DestinationType.DEPARTURE -> toolbarHelper.setTitleRes(R.string.city_selection)
                DestinationType.DESTINATION ->
                    toolbarHelper.setTitleRes(R.string.city_selection_destination)
            }
        } else if (args.key == DestinationKey.MY_DETAILS_CITY) {
            toolbarHelper.setTitleRes(R.string.city_selection_city)
        } else if (args.key == DestinationKey.MY_DETAILS_COUNTRY) {
            toolbarHelper.setTitleRes(R.string.city_selection_country)
        }

        rvRide.adapter = adapter

        rvRide.addDecorations()

        Analytics.instance.logEvent(rvRide.context, "location_search")
        tilSearch.setupClearButton()

    }

    override fun observeState() {
        val scope = lifecycleScope
        // The non-null assertion throws if the layout gives tilSearch no EditText.
        val editText = binding.tilSearch.editText!!
        // Typed text is debounced before a search is started
        scope.collectIn(
            editText.afterTextChanges().skipInitialValue().debounce(500L)
                .map { event -> event.editable.toString() },
            presenter::doSearch,
        )
    }

    override fun observeViewModel() {
        lifecycleScope.collectIn(
            presenter.searchResults.map(adapter::calculateDiff)
        ) { destinationResult ->
            if (destinationResult.first.isNotEmpty()) adapter.applyDiff(
                destinationResult
            )
            with(binding) {
                // The label shows only when the field has text and no results came back, so an
                // empty field with empty results hides both views.
                mtvCitiesNotFound.setVisible(
                    tilSearch.editText?.text.toString().isNotEmpty() && destinationResult.first
                        .isEmpty()
                )
                rvRide.setVisible(destinationResult.first.isNotEmpty())
            }
        }
    }
}
