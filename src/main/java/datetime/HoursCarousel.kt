package datetime

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R
import com.tornevio.presentation.components.select.location.picker.StepTimePickerParams
import extensions.layoutInflater
import java.time.LocalTime
import java.time.temporal.ChronoUnit

/**
 * The hours of [params] in a row on [recyclerView]: its earliest time, then every full hour up to its
 * latest, within its opening windows. A tapped hour is the selected one; the preselected time, or else the
 * first hour, is selected at the start. The selection is coloured as the pick-up or drop-off pin.
 */
class HoursCarousel(
    private val params: StepTimePickerParams,
    private val recyclerView: RecyclerView,
    private val isPickUp: Boolean
) {
    private val hours: List<LocalTime> = generateSequence(params.minTime) { time ->
        time.truncatedTo(ChronoUnit.HOURS).plusHours(1).takeIf { it > time && it <= params.maxTime }
    }.filter { time -> params.multipleOpeningHours?.any { time >= it.first && time <= it.second } ?: true }.toList()

    private var selected = hours.indexOf(params.timeSelected).takeIf { it >= 0 } ?: 0

    fun setUp() {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = Adapter()
        recyclerView.scrollToPosition(selected)
    }

    fun selectedTime(): LocalTime? = hours.getOrNull(selected)

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(parent.layoutInflater.inflate(R.layout.item_hour, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).apply {
                text = hours[position].toString()
                isSelected = position == selected
                val color = if (isPickUp) R.color.pin_pickup else R.color.pin_dropoff
                setBackgroundColor(if (isSelected) ContextCompat.getColor(context, color) else 0)
                setOnClickListener(View.OnClickListener {
                    val previous = selected
                    selected = holder.adapterPosition
                    notifyItemChanged(previous)
                    notifyItemChanged(selected)
                })
            }
        }

        override fun getItemCount() = hours.size
    }
}
