/*
 * Shows the legal items as single text rows. notifyItems swaps the whole list and redraws every
 * row, and each bound row calls onClick with its own item.
 */
package com.tornevio.presentation.components.terms

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R
import com.tornevio.domain.model.TermItem

/** One row per legal page; a tap hands the page to [onClick]. */
class TermsAdapter(private val onClick: (TermItem) -> Unit) : RecyclerView.Adapter<TermsAdapter.RowHolder>() {

    private var items: List<TermItem> = emptyList()

    fun notifyItems(items: List<TermItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The root of the inflated layout must be a TextView, or this cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_account, parent, false) as TextView)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        holder.row.text = item.title
        // The listener is set again on every bind, so a recycled row reports the item it now
        // shows.
        holder.row.setOnClickListener { onClick(item) }
    }

    class RowHolder(val row: TextView) : RecyclerView.ViewHolder(row)
}
