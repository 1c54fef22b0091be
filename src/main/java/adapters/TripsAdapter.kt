/*
 * Shows trips with brand, status and a path view, and reports taps with the trip. submitList
 * replaces the list and redraws every row.
 */
package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.databinding.ItemTripBinding
import extensions.isPlaceholder
import extensions.layoutInflater
import items.TripListItem

/** The trips: brand, status and path of each; a tap on a row goes to [onTripClick]. */
class TripsAdapter(private val onTripClick: (TripListItem.Trip) -> Unit) : RecyclerView.Adapter<TripsAdapter.Holder>() {

    private var items: List<TripListItem> = emptyList()

    fun submitList(items: List<TripListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    class Holder(val binding: ItemTripBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemTripBinding.inflate(parent.layoutInflater, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The list must hold only TripListItem.Trip entries, because each one is cast to that type
        // before binding.
        val item = items[position] as TripListItem.Trip
        with(holder.binding) {
            tvBrand.text = item.trip.brandName
            // takeUnless leaves the text null when isPlaceholder reports the trip as a
            // placeholder, so such rows show no status.
            tvStatus.text = item.trip.status.type.takeUnless { isPlaceholder(item.trip) }
            tripPathView.setData(item.trip)
            root.setOnClickListener { onTripClick(item) }
        }
    }
}
