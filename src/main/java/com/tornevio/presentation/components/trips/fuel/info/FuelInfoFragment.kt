/*
 * Shows fuel details and an optional product list taken from the navigation arguments. setupViews
 * sets up the products RecyclerView and then passes args.data.fuel and products to bindFuel.
 * bindFuel fills the text fields, hides rows whose data is absent and shows the extras group only
 * when products exist. The view model comes from Koin injection, which overrides the base class
 * property.
 */
package com.tornevio.presentation.components.trips.fuel.info

import android.graphics.Color
import android.text.method.LinkMovementMethod
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentFuelInfoBinding
import com.tornevio.domain.model.Fuel
import com.tornevio.domain.model.Product
import config.ConfigInstaller
import config.HostConfig
import extensions.addSpacing
import extensions.hide
import extensions.parseHtml
import extensions.setVisible
import fuelinfo.FuelInfoViewModel
import org.koin.android.ext.android.inject
import productsadapter.FuelProductsAdapter

class FuelInfoFragment : BaseFragment<FuelInfoViewModel>(R.layout.fragment_fuel_info, FuelInfoViewModel::class) {

    private val binding by viewBinding(FragmentFuelInfoBinding::bind)
    /**
     * The navigation arguments are bound once, in setupViews.
     */
    private val args: FuelInfoFragmentArgs by navArgs()
    override val viewModel: FuelInfoViewModel by inject()
    /**
     * Lazy, so the adapter is created when setupViews first attaches it.
     */
    private val productsAdapter by lazy { FuelProductsAdapter() }

    init {
        // Attaches the screen host configuration to this fragment
        ConfigInstaller(this, HostConfig.build { setEnabled(true) })
    }

    override fun setupViews() {
        this.binding.fuelInfoProductsRv.apply {
            setHasFixedSize(true)
            adapter = productsAdapter
            addSpacing(true, resources.getDimensionPixelSize(R.dimen._16sdp), 0, 0, 0)
        }
        bindFuel(args.data.fuel, args.data.products)
    }

    private fun bindFuel(fuel: Fuel?, products: List<Product>?) {
        with(binding) {
            // With a null fuel, the title, price, savings and policy views keep their layout
            // values, and only the product section is updated.
            if (fuel != null) {
                fuelInfoTitle.text = fuel.name
                fuelInfoFuelUnitPrice.text = fuel.price
                mtvTankCostRouteLabel.apply {
                    // Example: description "You save 12.50" with savedAmount "12.50" drops five
                    // characters, which leaves "You save ". A null description hides the label.
                    fuel.savedAmountDescription?.let {
                        // dropLast receives the savedAmount length, or 0 when savedAmount is null.
                        text = it.dropLast(fuel.savedAmount?.length ?: 0)
                    } ?: run {
                        hide()
                    }
                }
                // The value row is hidden when savedAmount is null, independently of the label
                // row.
                mtvTankCostRouteValue.apply {
                    fuel.savedAmount?.let {
                        text = it
                    } ?: run {
                        hide()
                    }
                }
                // A null policy clears the text; LinkMovementMethod makes links in the parsed HTML
                // clickable, and they are drawn in blue.
                fuelInfoFuelTotalPolicy.text = fuel.policy?.let { parseHtml(it) }
                fuelInfoFuelTotalPolicy.movementMethod = LinkMovementMethod.getInstance()
                fuelInfoFuelTotalPolicy.setLinkTextColor(Color.BLUE)
            }
            val hasProducts = !products.isNullOrEmpty()
            // An empty list is still passed to setItems, while null leaves the adapter's items as
            // they were; the extras group is hidden in both cases.
            products?.let { productsAdapter.setItems(it) }
            groupExtras.setVisible(hasProducts)
        }
    }

}
