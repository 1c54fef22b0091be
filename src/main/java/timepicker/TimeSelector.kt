/*
 * Two recycler lists share one adapter builder: each row shows a two-digit value, is highlighted
 * when it equals the current hour or minute, and on click stores its value, redraws its list and
 * reports the clamped time. Hours run from the earliest to the latest hour inclusive, and the
 * starting minute is rounded down to a quarter. bind must run before the lists show anything.
 */
package timepicker

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R
import com.tornevio.presentation.components.select.location.picker.StepTimePickerParams
import extensions.layoutInflater
import java.time.LocalTime

/**
 * Hours and minutes (in quarter steps) of [params] in two lists; the time picked is kept within its
 * earliest and latest time, and [onTimeSelected] hears each pick.
 */
class TimeSelector(
    private val params: StepTimePickerParams,
    private val hours: RecyclerView,
    private val minutes: RecyclerView,
    private val onTimeSelected: ((LocalTime) -> Unit)? = null
) {
    private val hourValues = (params.minTime.hour..params.maxTime.hour).toList()
    private val minuteValues = listOf(0, 15, 30, 45)
    private var hour = (params.timeSelected ?: params.minTime).hour
    /**
     * Integer division floors to the quarter: a preset minute of 37 gives 37 / 15 * 15 = 30.
     */
    private var minute = (params.timeSelected ?: params.minTime).minute / 15 * 15

    fun bind() {
        hours.bindValues(hourValues, { hour }) { hour = it }
        minutes.bindValues(minuteValues, { minute }) { minute = it }
    }

    /**
     * A pick can fall outside the limits within the edge hours, for example 08:00 when the
     * earliest time is 08:30; coerceIn lifts it to 08:30 before it is reported.
     */
    fun selectedTime(): LocalTime? = LocalTime.of(hour, minute).coerceIn(params.minTime, params.maxTime)

    private fun RecyclerView.bindValues(values: List<Int>, current: () -> Int, pick: (Int) -> Unit) {
        layoutManager = LinearLayoutManager(context)
        adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(parent.layoutInflater.inflate(R.layout.item_hour, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).apply {
                    text = "%02d".format(values[position])
                    val chosen = values[position] == current()
                    setBackgroundColor(if (chosen) ContextCompat.getColor(context, R.color.pin_pickup) else 0)
                    setOnClickListener {
                        // Reads the position at click time rather than the one bound here, since
                        // rows are recycled.
                        pick(values[holder.adapterPosition])
                        notifyDataSetChanged()
                        selectedTime()?.let { time -> onTimeSelected?.invoke(time) }
                    }
                }
            }

            override fun getItemCount() = values.size
        }
    }
}
