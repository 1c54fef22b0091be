package productsadapter

import adapters.RowsAdapter
import com.tornevio.domain.model.Product

/** The extra products of a trip: name and price. */
class FuelProductsAdapter : RowsAdapter<Product>({
    title.text = it.name
    value.text = it.price
}) {
    fun setItems(items: List<Product>) = notifyItems(items)
}
