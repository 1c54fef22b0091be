/*
 * Shows found places by name and reports taps with the place. Updates take two steps.
 * calculateDiff compares a new list with the one currently shown and returns both the list and the
 * result. applyDiff then installs that list and dispatches the row moves and changes.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.databinding.ItemDestinationBinding
import com.tornevio.domain.model.RideModel

/** The places found; a tap hands the place to [onClick]. */
class DestinationAdapter(private val onClick: (RideModel) -> Unit) : RecyclerView.Adapter<DestinationAdapter.Holder>() {

    private var items: List<RideModel> = emptyList()

    /** The new list with what changed from the shown one, for [applyDiff]. */
    fun calculateDiff(newItems: List<RideModel>): Pair<List<RideModel>, DiffUtil.DiffResult> {
        // This snapshots the shown list. The result must be passed to applyDiff before any other
        // list is applied, or the dispatched changes will not match the list the adapter holds.
        val old = items
        return newItems to DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newItems.size
            // Rows are matched by id, so a place that keeps its id but changes in equals is
            // updated in place rather than removed and re-added.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition].id == newItems[newPosition].id
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == newItems[newPosition]
        })
    }

    fun applyDiff(diff: Pair<List<RideModel>, DiffUtil.DiffResult>) {
        // The list is set before dispatching, so getItemCount already gives the new size when
        // RecyclerView handles the notifications.
        items = diff.first
        diff.second.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemDestinationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val place = items[position]
        holder.binding.tvName.text = place.name
        holder.binding.root.setOnClickListener { onClick(place) }
    }

    class Holder(val binding: ItemDestinationBinding) : RecyclerView.ViewHolder(binding.root)
}
