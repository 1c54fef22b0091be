/*
 * Lists fuel options as text rows; setItems swaps the whole list and redraws every row, with no
 * diffing.
 */
package com.tornevio.presentation.components.options.fuel.info

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R
import com.tornevio.domain.model.Fuel
import extensions.layoutInflater

/** The fuel options explained: name and price, what it means, and what it saves. */
class FuelOptionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<Fuel> = emptyList()

    fun setItems(items: List<Fuel>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(parent.layoutInflater.inflate(R.layout.item_product, parent, false)) {}

    /**
     * Name and price always appear; the description and the saving follow on their own lines only
     * when non-null. The inflated row must be a TextView for the cast.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position].let { fuel ->
            listOfNotNull("${fuel.name} · ${fuel.price}", fuel.description, fuel.savedAmountDescription).joinToString("\n")
        }
    }

    override fun getItemCount() = items.size
}
