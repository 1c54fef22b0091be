/*
 * A generic list of checkable option rows whose label and ticked state come from the functions
 * passed in. Four subclasses fix those functions for insurance, protection, fuel and extras. A tap
 * only reports the item. The tick changes when setItems supplies items with a changed selection
 * flag, since setItems redraws every row.
 */
package adapters

import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R
import com.tornevio.domain.model.Fuel
import com.tornevio.domain.model.Insurance
import com.tornevio.domain.model.Product
import extensions.layoutInflater

/** A list of booking options, each a row with its name and price, ticked when chosen; a tap hands it to [onClick]. */
open class OptionAdapter<T>(
    private val onClick: (T) -> Unit,
    private val label: (T) -> String,
    private val chosen: (T) -> Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<T> = emptyList()

    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(parent.layoutInflater.inflate(R.layout.item_option, parent, false)) {}

    /**
     * The holder has no fields, so the row is reached through itemView. The cast needs the root of
     * item_option to be a CheckedTextView.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as CheckedTextView).apply {
            text = label(item)
            isChecked = chosen(item)
            setOnClickListener { onClick(item) }
        }
    }

    override fun getItemCount() = items.size
}

/**
 * The insurance label spans two lines: the description and price, then the deductible below them.
 */
class InsuranceAdapter(onClick: (Insurance) -> Unit) :
    OptionAdapter<Insurance>(onClick, { "${it.description} · ${it.price}\n${it.deductible}" }, { it.isSelected })

class ProtectionAdapter(onClick: (Product) -> Unit) :
    OptionAdapter<Product>(onClick, { "${it.name} · ${it.price}" }, { it.isSelected })

class FuelAdapter(onClick: (Fuel) -> Unit) :
    OptionAdapter<Fuel>(onClick, { "${it.name} · ${it.price}" }, { it.isSelected })

class ExtrasAdapter(onClick: (Product) -> Unit) :
    OptionAdapter<Product>(onClick, { "${it.name} · ${it.price}" }, { it.isSelected })
