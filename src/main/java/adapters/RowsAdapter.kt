/*
 * A generic adapter of title and value rows. The subclass supplies bindRow, which runs with the
 * row's binding as its receiver and fills each row from its item. notifyItems replaces the list
 * and redraws every row.
 */
package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.databinding.ItemRowBinding
import extensions.layoutInflater

/** Rows of a title and a value, one per item, filled by [bindRow]. */
open class RowsAdapter<T>(private val bindRow: ItemRowBinding.(T) -> Unit) : RecyclerView.Adapter<RowsAdapter.Holder>() {

    private var items: List<T> = emptyList()

    fun notifyItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    class Holder(val binding: ItemRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemRowBinding.inflate(parent.layoutInflater, parent, false))

    override fun getItemCount() = items.size

    /**
     * bindRow runs on every bind of a recycled row, so it has to set each view it uses.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) = holder.binding.bindRow(items[position])
}
