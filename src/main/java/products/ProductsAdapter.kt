/*
 * Lists the booked products as single text rows. Rows are diffed by id, so a changed product
 * updates its row in place instead of redrawing the list.
 */
package products

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R
import com.tornevio.domain.model.Product
import extensions.layoutInflater

/** The booked extras on the summary: each with its name and price. */
class ProductsAdapter : ListAdapter<Product, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Product>() {
    /**
     * A matching id marks the same row; the next check then compares the two products with equals.
     */
    override fun areItemsTheSame(oldItem: Product, newItem: Product) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: Product, newItem: Product) = oldItem == newItem
}) {
    // Binding casts the root view, so the item_product layout must have a TextView as its root.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(parent.layoutInflater.inflate(R.layout.item_product, parent, false)) {}

    // For example, name "Child seat" and price "5 €" show as "Child seat · 5 €".
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = getItem(position).let { "${it.name} · ${it.price}" }
    }
}
