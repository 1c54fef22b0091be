/*
 * Shows damage descriptions as one text row each; notifyItems replaces the whole list and redraws
 * every row.
 */
package com.tornevio.presentation.components.options.deductible

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R
import com.tornevio.domain.model.DamageDescriptionModel
import extensions.layoutInflater

/** Each option explained: its title with the price, then its text. */
class DeductibleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<DamageDescriptionModel> = emptyList()

    fun notifyItems(items: List<DamageDescriptionModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(parent.layoutInflater.inflate(R.layout.item_product, parent, false)) {}

    /**
     * Joins the title and text with a newline, leaving out nulls; the item_product root must be a
     * TextView, or the cast fails.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position].let { listOfNotNull(it.title, it.text).joinToString("\n") }
    }

    override fun getItemCount() = items.size
}
