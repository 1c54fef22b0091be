/*
 * Shows filters as chips whose checked state follows each filter's isSelected flag, and reports
 * taps with the filter. setItems replaces the list and redraws every chip, so a new checked state
 * shows once a new list arrives.
 */
package adapters

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.tornevio.R
import com.tornevio.domain.model.FilterModel

/** A row of filter chips, checked while their filter is selected; a tap hands the filter to [onClick]. [small] chips have smaller text. */
class FilterAdapter(private val onClick: (FilterModel) -> Unit, private val small: Boolean = false) :
    RecyclerView.Adapter<FilterAdapter.Holder>() {

    /**
     * The type is List<Any>, but only setItems writes it, so every element is a FilterModel and
     * the cast in onBindViewHolder holds.
     */
    var items: List<Any> = emptyList()
        private set

    fun setItems(filters: List<FilterModel>) {
        items = filters
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter, parent, false) as Chip)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val filter = items[position] as FilterModel
        holder.chip.text = filter.filterText
        holder.chip.isChecked = filter.isSelected
        // Only small chips set a size here; the others keep the size from item_filter.
        if (small) holder.chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        holder.chip.setOnClickListener { onClick(filter) }
    }

    class Holder(val chip: Chip) : RecyclerView.ViewHolder(chip)
}
