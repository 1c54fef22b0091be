/*
 * Shows a list of string resource ids as text rows and reports each tap by its id. ListAdapter
 * keeps the list and diffs submitted lists through SameId, where an id is both a row's identity
 * and its whole content.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R

/** The account menu: one row per string resource id; a tap hands that id to [onClick]. */
class AccountAdapter(private val onClick: (Int) -> Unit) : ListAdapter<Int, AccountAdapter.RowHolder>(SameId) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_account, parent, false) as TextView)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val text = getItem(position)
        holder.row.setText(text)
        // The listener captures the id bound now, so a recycled row reports the id it currently
        // shows.
        holder.row.setOnClickListener { onClick(text) }
    }

    class RowHolder(val row: TextView) : RecyclerView.ViewHolder(row)

    private object SameId : DiffUtil.ItemCallback<Int>() {
        override fun areItemsTheSame(oldItem: Int, newItem: Int) = oldItem == newItem
        override fun areContentsTheSame(oldItem: Int, newItem: Int) = oldItem == newItem
    }
}
