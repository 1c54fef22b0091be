/*
 * Shows new-trip notifications as rows, each with a route line and a details line, and reports
 * taps with the notification. submitItems replaces the list and redraws every row.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R
import com.tornevio.databinding.ItemNotificationBinding
import com.tornevio.domain.model.NotificationModel
import dates.DateFormatter

/**
 * The new trips, one row each with its route and its vehicle and dates, or for a group the number of its trips;
 * a tap on a row goes to [navigateToNewSearch].
 */
class NotificationsAdapter(
    private val navigateToNewSearch: (NotificationModel) -> Unit,
    private val dateFormatter: DateFormatter
) : RecyclerView.Adapter<NotificationsAdapter.Holder>() {

    private var items: List<NotificationModel> = emptyList()

    fun submitItems(items: List<NotificationModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    class Holder(val binding: ItemNotificationBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemNotificationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            val context = root.context
            // Missing names become empty strings, so the route is always formatted.
            route.text = context.getString(R.string.alert_route, item.fromName.orEmpty(), item.toName.orEmpty())
            // groupedTrip is nullable, and only an explicit true takes the group branch. A null
            // groupedTrips list then counts as 0 trips.
            details.text = if (item.groupedTrip == true) {
                context.getString(R.string.notification_trips, item.groupedTrips.orEmpty().size)
            } else {
                // listOfNotNull drops whichever of the vehicle info and the two formatted dates
                // are null, so separators appear only between parts that are present. For example,
                // vehicle info with only an end date gives "vehicle · end date", and all three
                // null give an empty line.
                listOfNotNull(item.vehicleInfo, item.offerStartDate?.let(dateFormatter::format),
                    item.offerEndDate?.let(dateFormatter::format)).joinToString(" · ")
            }
            root.setOnClickListener { navigateToNewSearch(item) }
        }
    }
}
