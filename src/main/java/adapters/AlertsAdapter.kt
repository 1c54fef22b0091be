/*
 * Shows each alert as one row and reports taps with the alert. The row text is the alert_route
 * string filled with the offer's from and to names. notifyItems replaces the whole list and
 * redraws every row, with no diffing.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R
import com.tornevio.databinding.ItemAlertBinding
import com.tornevio.domain.model.Alert

/** The alerts, one row each with its route; a tap on a row goes to [onClick]. */
class AlertsAdapter(private val onClick: (Alert) -> Unit) : RecyclerView.Adapter<AlertsAdapter.Holder>() {

    private var items: List<Alert> = emptyList()

    fun notifyItems(items: List<Alert>) {
        this.items = items
        notifyDataSetChanged()
    }

    class Holder(val binding: ItemAlertBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemAlertBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val alert = items[position]
        with(holder.binding) {
            route.text = root.context.getString(R.string.alert_route, alert.offer.fromNameOrEmpty, alert.offer.toNameOrEmpty)
            // Each bind sets a new listener, so a recycled row reports the alert it now shows.
            root.setOnClickListener { onClick(alert) }
        }
    }
}
